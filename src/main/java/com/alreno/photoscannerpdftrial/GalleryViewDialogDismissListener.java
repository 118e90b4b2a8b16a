/*
 * An empty dismiss handler; clicking the button runs no code of its own, leaving only the dialog's
 * default behaviour.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class GalleryViewDialogDismissListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    GalleryViewDialogDismissListener(GalleryView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
