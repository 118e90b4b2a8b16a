/*
 * Waits on a worker thread until the GalleryView PDF task stops running. It then, on the UI
 * thread, cancels the progress alert, stops OCR and clears busyFlag.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;

import java.util.concurrent.TimeUnit;

class CancelWaitTask extends AsyncTask<Void, Void, Void> {
    final GalleryViewCancelConfirmListener listener;

    CancelWaitTask(GalleryViewCancelConfirmListener listener) {
        this.listener=listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Polls every 100 ms until running turns false. An interrupt only prints a trace, and
        // polling goes on.
        while (listener.view.pdfTask.running) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        GalleryView.progressAlert.cancel();
        listener.view.ocrEngine.stopOcr();
        listener.view.busyFlag = false;
    }
}
