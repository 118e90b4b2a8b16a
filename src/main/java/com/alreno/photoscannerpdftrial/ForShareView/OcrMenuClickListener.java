/*
 * Handles the OCR popup on the share screen. One item runs OCR right away; the other opens the
 * shared language selector from GalleryView, and OCR starts through OcrLanguageListener once a
 * language is chosen.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.photomyne.albumscanner.R;

class OcrMenuClickListener implements PopupMenu.OnMenuItemClickListener{
    final ShareImageActivity activity;
    private final View anchorView;
    OcrMenuClickListener(ShareImageActivity activity, View ocrButton){
        this.activity = activity;
        this.anchorView = ocrButton;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.startOCR:
                activity.runOcr();
                return true;
            case R.id.changeOCRlanguage:
                // The listener is attached before showLanguageSelector so that choosing a language starts OCR
                // through OcrLanguageListener.
                GalleryView.pdfSettingsView.setOnFinishLanguageSelectionListener(new OcrLanguageListener(this));
                // The selector is given the anchor view's context, which is the share screen's
                // context, because it is opened from that screen.
                GalleryView.pdfSettingsView.showLanguageSelector(anchorView.getContext());
                return true;
        }
        // Returning false for unknown ids leaves them unhandled.
        return false;
    }
}
