/*
 * Cancels the dialog whose button was pressed, so any cancel listener the dialog has runs, and
 * nothing is exported.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * Cancel of the name/format dialog: nothing is saved.
 */
class FormatCancelListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;

    FormatCancelListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
