/*
 * A dialog button handler with an empty onClick; the button has no action beyond the dialog's own
 * handling.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class GalleryViewDialogCloseListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    GalleryViewDialogCloseListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
