/*
 * Background task that polls the shared processing state until preview processing finishes or the
 * time limit runs out, then reads the captured image on the UI thread.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.media.ImageReader;
import android.os.AsyncTask;
import android.util.Log;

class ImageProcessingTask extends AsyncTask<ImageReader, Void, ImageReader> {
    final CaptureImageListener listener;
    ImageProcessingTask(CaptureImageListener listener) { this.listener = listener; }

    protected ImageReader waitForProcessing(ImageReader... readers) {
        long wait = 2000L;
        // Polls every 25 ms for at most 2000 ms, which is 80 sleeps. After that limit the reader
        // is returned anyway.
        while(NewApiAlrenoCameraActivity.processingState != CaptureState.FINISH_PREVIEW_IMAGE_PROCESSING && wait > 0L) {
            Log.e("TEST", "Wait FINISH_PREVIEW_IMAGE_PROCESSING ");

            try {
                Thread.sleep(25L);
                wait -= 25L;
            } catch (Exception e) {
                Log.e("ERROR", "Error in mOnImageAvailableListener_capture");
            }
        }

        return readers[0];
    }

    protected void processCapturedImage(ImageReader result) {
        listener.activity.readCapturedImage(result);
    }

    @Override
    protected ImageReader doInBackground(ImageReader... readers) {
        return waitForProcessing(readers);
    }

    /**
     * onPostExecute runs on the UI thread, so readCapturedImage runs there whether the wait
     * finished or timed out.
     */
    protected void onPostExecute(ImageReader result) {
        processCapturedImage(result);
    }
}
