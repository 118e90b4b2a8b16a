/*
 * Handles the OCR save menu: one item saves the recognized text as a .txt file, and the other
 * opens the OCR language selector.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class GalleryViewOcrMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GalleryView view;

    GalleryViewOcrMenuListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.saveOCRandShare:{
                // Saves under GalleryView.pdfSavePath with the name exportName + ".txt", going
                // through MainScreen.galleryView.
                MainScreen.galleryView.savePdf(GalleryView.pdfSavePath, GalleryView.exportName + ".txt");
                return true;
            }
            case R.id.saveChangeOCRLang:{
                // No finish listener is set before the selector opens, so choosing a language here
                // does not start a save.
                GalleryView.pdfSettingsView.openLanguageSelector();
                return true;
            }
        }
        // Unknown ids return false.
        return false;
    }
}
