/*
 * Counts down the static burstCount on each completed capture and switches processingState to
 * START_CAPTURE_BURST when the count reaches exactly 1.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

class BurstCaptureCallback extends CameraCaptureSession.CaptureCallback {
    @Override
    public void onCaptureCompleted(
            CameraCaptureSession session,
            CaptureRequest request,
            TotalCaptureResult result) {
        Log.e("TEST", "onCaptureCompleted");
        NewApiAlrenoCameraActivity.burstCount--;
        // Only the completion that brings the count to 1 changes the state; starting from 3, the
        // second completion does.
        if (NewApiAlrenoCameraActivity.burstCount == 1) {
            Log.e("TEST", "change state flag to START_CAPTURE_BURST");
            NewApiAlrenoCameraActivity.processingState = CaptureState.START_CAPTURE_BURST;
        }
    }
}
