/*
 * Handles a page's OCR menu. Save-and-share imports the page at the stored position at once.
 * Change-language registers an OcrLanguageSelectedCallback and then opens the language selector,
 * so the import runs only after a language is chosen.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class OcrSaveMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GalleryView view;
    private final int position;

    OcrSaveMenuListener(GalleryView view, int position) {
        this.view=view;
        this.position=position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.saveOCRandShare:{
                view.importPage(position);
                return true;
            }
            case R.id.saveChangeOCRLang:{
                // The callback is registered before the selector opens, so it is in place when
                // selection finishes.
                GalleryView.pdfSettingsView.setOnFinishLanguageSelectionListener(new OcrLanguageSelectedCallback(this, position));
                GalleryView.pdfSettingsView.openLanguageSelector();
                return true;
            }
        }
        return false;
    }
}
