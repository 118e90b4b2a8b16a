/*
 * Handles GalleryView's main popup menu. Settings makes the PDF settings view visible. OCR calls
 * onSelectView with the view the menu was anchored to. Remove-ads opens the buy-pro dialog. Any
 * other id returns false, so the click counts as unhandled.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class GalleryViewMainMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final View anchor;
    final GalleryView view;

    GalleryViewMainMenuListener(GalleryView view, View anchor) {
        this.view=view;
        this.anchor=anchor;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_mm_settings:{
                GalleryView.pdfSettingsView.setVisibility(View.VISIBLE);
                return true;
            }
            case R.id.popup_mm_ocr:{
                view.onSelectView(anchor);
                return true;
            }
            case R.id.popup_mm_remove_ads:{
                view.showBuyProDialog();
                return true;
            }
        }
        return false;
    }
}
