/*
 * Handles Back pressed on a dialog. A released, uncancelled Back key opens the cancel or confirm
 * dialog for each GalleryView operation whose flag is set: document loading, PDF saving, a saved
 * PDF import and a JPG import.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.photomyne.albumscanner.R;

class GalleryViewBackKeyListener implements DialogInterface.OnKeyListener {
    final GalleryView view;

    GalleryViewBackKeyListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = true;
        // Only ACTION_UP is acted on, so the down half of the same press returns false, and a
        // canceled event is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                !event.isCanceled()) {
            if (DocumentRefresher.loading)
                GalleryView.documentAdapter.showCancelDialog();
            if (view.pdfInProgress)
                view.showCancelSaveDialog();
            if (view.pdfSaved)
                view.showConfirmDialog(R.string.messageCancelImportPDFDocumentTitle, R.string.messageCancelImportPDFDocumentMessage);
            // Each flag is checked on its own, so two or more dialogs can open from one press.
            if (view.importInProgress)
                view.showConfirmDialog(R.string.messageCancelImportJPGDocumentTitle, R.string.messageCancelImportJPGDocumentMessage);
        }
        else
            result = false;

        return result;
    }
}
