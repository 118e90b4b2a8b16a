package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * "No" of the cancel-import dialog: the import goes on.
 */
class ConfirmNoListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    ConfirmNoListener(GalleryView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
