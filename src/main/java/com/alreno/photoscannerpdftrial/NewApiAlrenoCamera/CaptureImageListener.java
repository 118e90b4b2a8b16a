/*
 * Receives full-size captured images and passes their reader to readCapturedImage, waiting first
 * for preview-frame processing to finish.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.media.ImageReader;
import android.os.AsyncTask;
import android.util.Log;

class CaptureImageListener implements ImageReader.OnImageAvailableListener {
    final NewApiAlrenoCameraActivity activity;
    CaptureImageListener(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    public void onImageAvailable(final ImageReader reader) {
        Log.e(NewApiAlrenoCameraActivity.TAG, "mOnImageAvailableListener_capture");
        // If the state is not yet FINISH_PREVIEW_IMAGE_PROCESSING, ImageProcessingTask waits on
        // the thread pool, so this callback returns at once. Otherwise the image is read right
        // here on the callback thread.
        if (NewApiAlrenoCameraActivity.processingState != CaptureState.FINISH_PREVIEW_IMAGE_PROCESSING) {
            // wait in the background until preview processing has finished
            new ImageProcessingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reader);
        }else{
            activity.readCapturedImage(reader);
        }
    }
}
