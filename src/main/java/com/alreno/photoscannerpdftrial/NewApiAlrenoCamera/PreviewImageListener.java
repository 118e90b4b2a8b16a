/*
 * Handles each preview frame. It moves the capture state on when a burst starts and asks for a
 * contour redraw. While batchFlag is set, it also copies one frame's first-plane bytes into
 * processPreviewImage.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.media.Image;
import android.media.ImageReader;
import android.util.Log;

import java.nio.ByteBuffer;

class PreviewImageListener implements ImageReader.OnImageAvailableListener {
    final NewApiAlrenoCameraActivity activity;
    PreviewImageListener(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    public void onImageAvailable(final ImageReader reader) {
        // Only START_CAPTURE_BURST moves to START_PREVIEW_IMAGE_PROCESSING; every other state is
        // left as is.
        if (NewApiAlrenoCameraActivity.processingState == CaptureState.START_CAPTURE_BURST) {
            NewApiAlrenoCameraActivity.processingState = CaptureState.START_PREVIEW_IMAGE_PROCESSING;
            Log.e("TEST", "START_PREVIEW_IMAGE_PROCESSING");
        }
        // acquireLatestImage drops older queued frames and yields null when no frame is ready.
        Image mImage = reader.acquireLatestImage();
        try {
        	// A null frame is sent to the catch block, which marks preview processing finished so
        	// a waiting capture is not held for the full two-second poll.
        	if (mImage == null) {
        		throw new NullPointerException("cannot be null");
			}
            activity.runOnUiThread(new InvalidateTask(this));
            // batchFlag is cleared before processing, so only one frame is handed on each time it
            // is set.
            if (activity.batchFlag) {
                activity.batchFlag = false;
                // The buffer's remaining bytes are copied into a new array because the image is
                // closed below.
                ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                activity.processPreviewImage(data);
            }
        } catch (NullPointerException e) {
            Log.e("TEST", "FINISH_PREVIEW_IMAGE_PROCESSING with error");
            NewApiAlrenoCameraActivity.processingState = CaptureState.FINISH_PREVIEW_IMAGE_PROCESSING;
            e.printStackTrace();
        }

        // Closing returns the image's buffer to the reader; frames that are never closed would use
        // up its queue.
        if (mImage != null) {
            mImage.close();
        }
    }
}
