package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class GalleryViewConfirmListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    GalleryViewConfirmListener(GalleryView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Clearing pdfInProgress first stops the back handlers from offering the cancel-save dialog
        // again.
        view.pdfInProgress = false;
        view.optionsMenuDialog = new PdfSaveProgressDialog(view, view.getContext());
        view.optionsMenuDialog.show();
    }
}
