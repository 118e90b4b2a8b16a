/*
 * Forwards camera preview frames to the activity's focusController one at a time. Clearing
 * readyForFrame before processFrame drops frames until the flag is set again, while the overlay
 * still redraws on every frame.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.hardware.Camera;

class FrameCallback implements Camera.PreviewCallback {
    final CameraAlrenoActivity activity;

    FrameCallback(CameraAlrenoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
        CameraAlrenoActivity.contourView.invalidate();

        if(activity.focusController.readyForFrame) {
            activity.focusController.readyForFrame = false;
            activity.focusController.processFrame(bytes);
        }
    }
}
