/*
 * Starts the repeating preview once the capture session is configured, or shows a short Failed
 * toast if configuration fails. On success it stores the session in the activity's static field
 * and sets continuous-picture focus. It then builds the preview request and repeats it on the
 * background handler with the shared capture callback.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;
import android.widget.Toast;

class SessionStateCallback extends CameraCaptureSession.StateCallback {
    final NewApiAlrenoCameraActivity activity;

    SessionStateCallback(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        Log.e(NewApiAlrenoCameraActivity.TAG, "onConfigured");
        // With no camera device, the session is neither stored nor used.
        if (null == NewApiAlrenoCameraActivity.cameraDevice) {
            return;
        }
        NewApiAlrenoCameraActivity.captureSession = session;
        try {
            NewApiAlrenoCameraActivity.setContinuousPictureMode();

            // previewReused is set after the first successful start, so the progress indicator is
            // hidden only the first time.
            if(!activity.previewReused)
                activity.hideProgress();
            NewApiAlrenoCameraActivity.previewRequest = NewApiAlrenoCameraActivity.previewRequestBuilder.build();
            NewApiAlrenoCameraActivity.captureSession.setRepeatingRequest(
                    NewApiAlrenoCameraActivity.previewRequest, NewApiAlrenoCameraActivity.captureCallback, NewApiAlrenoCameraActivity.backgroundHandler);
            if(!activity.previewReused)
                activity.previewReused = true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
