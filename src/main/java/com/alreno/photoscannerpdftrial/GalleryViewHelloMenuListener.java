/*
 * Handles the popup menu on the hello screen, which is shown when no pages remain. Settings shows
 * the PDF settings view. Import opens the import menu anchored to the same view as this popup.
 * Remove-ads opens the buy-pro dialog. Any other id returns false.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class GalleryViewHelloMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final View anchor;
    final GalleryView view;

    GalleryViewHelloMenuListener(GalleryView view, View anchor) {
        this.view=view;
        this.anchor=anchor;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.popup_helloscreen_settings:{
                GalleryView.pdfSettingsView.setVisibility(View.VISIBLE);
                return true;
            }
            case R.id.popup_helloscreen_import:{
                view.showImportMenu(anchor);
                return true;
            }
            case R.id.popup_helloscreen_remove_ads:{
                view.showBuyProDialog();
                return true;
            }
        }
        return false;
    }
}
