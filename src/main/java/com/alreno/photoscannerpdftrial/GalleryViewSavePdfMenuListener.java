/*
 * Handles the save-PDF menu. One item opens the dialog to choose a save path, and the other opens
 * the format dialog with the share-and-name title. Other ids return false.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class GalleryViewSavePdfMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GalleryView view;

    GalleryViewSavePdfMenuListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.savePDFwithChoosePath:{view.showSavePathDialog();return true;}
            case R.id.savePDFandShare:
            {
                view.showFormatDialog(R.string.messageTitleSharePDFwriteName);
                return true;
            }
        }
        return false;
    }
}
