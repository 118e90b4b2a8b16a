/*
 * Handles the OCR popup menu. startOCR loads the high-quality bitmap at once. changeOCRlanguage
 * first opens the language selector of the PDF settings view and hands that load to an
 * OcrLanguageListener. Unknown items return false.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.photomyne.albumscanner.R;

class OcrMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final PagerActivity activity;
    private final View view;

    OcrMenuItemListener(PagerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch(item.getItemId()){
            case R.id.startOCR: {
                activity.loadHqBitmap();
                break;
            }
            case R.id.changeOCRlanguage:
                //set language and then perform OCR
                GalleryView.pdfSettingsView.setOnFinishLanguageSelectionListener(new OcrLanguageListener(this));
                GalleryView.pdfSettingsView.showLanguageSelector(view.getContext());
                break;
            default: return false;
        }
        return true;
    }
}
