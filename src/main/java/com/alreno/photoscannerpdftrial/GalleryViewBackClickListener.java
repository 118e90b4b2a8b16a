package com.alreno.photoscannerpdftrial;

import android.view.View;

import com.photomyne.albumscanner.R;

/**
 * Back button click handler.
 */
class GalleryViewBackClickListener implements View.OnClickListener {
    final GalleryView view;

    GalleryViewBackClickListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public void onClick(View v) {
        // Each flag is checked on its own, so more than one dialog can open if several flags are
        // set. The last check uses importInProgress.
        if (DocumentRefresher.loading)
            GalleryView.documentAdapter.showCancelDialog();
        if (view.pdfInProgress)
            view.showCancelSaveDialog();
        if (view.pdfSaved)
            view.showConfirmDialog(R.string.messageCancelImportPDFDocumentTitle, R.string.messageCancelImportPDFDocumentMessage);
        if (view.importInProgress)
            view.showConfirmDialog(R.string.messageCancelImportJPGDocumentTitle, R.string.messageCancelImportJPGDocumentMessage);
    }
}
