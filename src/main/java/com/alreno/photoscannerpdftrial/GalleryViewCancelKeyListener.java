/*
 * Handles Back pressed on a cancel dialog in the same way as the gallery's back-key handler. The
 * difference is its last check: busyFlag, which opens the cancel-PDF dialog in place of a
 * JPG-import confirm.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.photomyne.albumscanner.R;

class GalleryViewCancelKeyListener implements DialogInterface.OnKeyListener {
    final GalleryView view;

    GalleryViewCancelKeyListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = true;
        // Acts only on an uncancelled Back release. Each of the four flags can open its own dialog
        // in the same press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                !event.isCanceled()) {
            if (DocumentRefresher.loading)
                GalleryView.documentAdapter.showCancelDialog();
            if (view.pdfInProgress)
                view.showCancelSaveDialog();
            if (view.pdfSaved)
                view.showConfirmDialog(R.string.messageCancelImportPDFDocumentTitle, R.string.messageCancelImportPDFDocumentMessage);
            if (view.busyFlag)
                view.showCancelPdfDialog();
        }
        else
            result = false;

        return result;
    }
}
