/*
 * Watches capture results while a focus lock is pending and ends the wait once autofocus locks or
 * 1000 ms pass, then tints the focus rectangle. Completed and partial results both go through
 * handleAutoFocus, which shares the static INITIAL_AF_STATE and lastFocusTimeMillis with the
 * activity.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

class AutoFocusCallback extends CameraCaptureSession.CaptureCallback {
    private void handleAutoFocus(CaptureResult captureResult) {
        switch (NewApiAlrenoCameraActivity.INITIAL_AF_STATE) {
            // Only INITIAL_AF_STATE 5 (set by lockFocus) is acted on. Every other value passes through untouched.
            case 5: {
                Integer AF_STATE = captureResult.get(CaptureResult.CONTROL_AF_STATE);
                // A null AF state never counts as focused, even after the 1000 ms timeout, because
                // the null check is evaluated first.
                boolean isFocused = AF_STATE != null &&
                        (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == AF_STATE ||
                                CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == AF_STATE ||
                                (System.currentTimeMillis() - NewApiAlrenoCameraActivity.lastFocusTimeMillis) > 1000L);
                if (isFocused) {
                    // Resetting to 0 makes later results fall through the switch, so the colour is
                    // set once per lock.
                    NewApiAlrenoCameraActivity.INITIAL_AF_STATE = 0;
                    // Green is shown only for a locked, focused state; a not-focused lock or a
                    // timeout shows red.
                    if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == AF_STATE) {
                        NewApiAlrenoCameraActivity.contourView.setColorFocusRect(Color.GREEN);
                    } else {
                        NewApiAlrenoCameraActivity.contourView.setColorFocusRect(Color.RED);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCaptureCompleted(
            CameraCaptureSession session,
            CaptureRequest request,
            TotalCaptureResult result) {
        handleAutoFocus(result);
    }

    @Override
    public void onCaptureProgressed(
            CameraCaptureSession session,
            CaptureRequest request,
            CaptureResult partialResult) {
        handleAutoFocus(partialResult);
    }
}
