/*
 * Runs when the user confirms cancelling a PDF job. It shows a PdfSaveProgressDialog. Once no PDF
 * task is running, it cancels the progress alert, stops OCR and clears busyFlag.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.os.AsyncTask;

class GalleryViewCancelConfirmListener implements DialogInterface.OnClickListener {
    final GalleryView view;

    GalleryViewCancelConfirmListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.optionsMenuDialog = new PdfSaveProgressDialog(view, view.getContext());
        view.optionsMenuDialog.show();
        // Wait for the running PDF task to finish before closing the progress
        if (view.pdfTask.running)
            new CancelWaitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else {
            // With nothing running, these are the same three steps CancelWaitTask takes after its
            // wait, done at once.
            GalleryView.progressAlert.cancel();
            view.ocrEngine.stopOcr();
            view.busyFlag = false;
        }
    }
}
