package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * Cancel of the plain rename dialog: the name stays.
 */
class RenameCancelListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;

    RenameCancelListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
