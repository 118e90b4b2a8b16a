package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Hides the focus square and releases the focus lock, so continuous focus resumes, unless the
 * camera was replaced or a capture is running meanwhile.
 */
class FocusResetRunnable implements Runnable {
    final Camera camera;

    FocusResetRunnable(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void run() {
        CameraAlrenoActivity.contourView.resetFocusRect();
        if (camera != CameraAlrenoActivity.camera || CameraAlrenoActivity.isCaptureInProgress)
            return;
        try {
            camera.cancelAutoFocus();
        } catch (RuntimeException e) {
            Log.e("TEST", "Error in cancelAutoFocus");
        }
    }
}
