/*
 * An ignore-button handler whose onClick is empty, so pressing it triggers nothing beyond the
 * dialog's default.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class GalleryViewDialogIgnoreListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    GalleryViewDialogIgnoreListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
