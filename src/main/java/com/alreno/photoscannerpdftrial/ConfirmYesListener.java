package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * "Yes" of the cancel-import dialog: clearing the flags ends the PDF and JPG import loops after
 * the current page.
 */
class ConfirmYesListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    ConfirmYesListener(GalleryView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.pdfSaved = false;
        view.importInProgress = false;
    }
}
