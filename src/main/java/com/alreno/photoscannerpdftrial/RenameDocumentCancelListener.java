/*
 * Handles the negative button of the rename dialog by cancelling it. The document name and folders
 * stay as they are.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * Cancel of the rename dialog: the name stays.
 */
class RenameDocumentCancelListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;

    RenameDocumentCancelListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
