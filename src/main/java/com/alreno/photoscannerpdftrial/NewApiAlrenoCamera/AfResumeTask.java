/*
 * Restores continuous-picture autofocus on the live preview. It writes the AF mode into the
 * activity's shared static request builder and restarts the repeating preview request, but does
 * nothing while the activity or its preview is paused.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CaptureRequest;

class AfResumeTask implements Runnable {
    final AfResumeScheduler scheduler;
    AfResumeTask(AfResumeScheduler scheduler)    { this.scheduler = scheduler; }

    public void run() {
        // Returns before touching the builder when either static pause flag is set.
        if (NewApiAlrenoCameraActivity.paused || NewApiAlrenoCameraActivity.previewPaused)    return;
        NewApiAlrenoCameraActivity.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        try {
            // A new repeating request replaces the running one, so this resubmission is what makes
            // the changed AF mode take effect; access failures are only printed.
            NewApiAlrenoCameraActivity.captureSession.setRepeatingRequest(
                    NewApiAlrenoCameraActivity.previewRequestBuilder.build(),
                    NewApiAlrenoCameraActivity.captureCallback,
                    NewApiAlrenoCameraActivity.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
