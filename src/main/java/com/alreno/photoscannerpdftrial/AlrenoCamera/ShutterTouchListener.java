/*
 * Handles the shutter button. Pressing shows the pushed image. Releasing restores the normal image
 * and starts a capture through CameraHelper.takePicture unless one is already in progress. The
 * static isCaptureInProgress flag blocks a second capture: it is set here before the call and
 * cleared here only on failure.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

class ShutterTouchListener
        implements View.OnTouchListener {
    /**
     * Implementation for shutter
     */

        final CameraAlrenoActivity activity;
        ShutterTouchListener(CameraAlrenoActivity activity) {
                this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Consuming ACTION_DOWN is what makes ACTION_UP arrive here.
                    activity.captureButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_small_push));
                    return true;
                case MotionEvent.ACTION_UP:
                    activity.captureButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_small));
                    // just for prevent bugs or exceptions
                    if (!CameraAlrenoActivity.isCaptureInProgress) {
                        CameraAlrenoActivity.isCaptureInProgress = true;
                        // True only if the contour view's lastContourTime is under 2500 ms old. A
                        // contour 3 seconds ago gives false.
                        CameraAlrenoActivity.isPreviewStarted = ((System.currentTimeMillis() - CameraAlrenoActivity.contourView.lastContourTime) < 2500);
                        try {
                            CameraHelper.takePicture();
                        } catch (Exception e) {
                            // On failure the camera is released and reopened on the same texture,
                            // and the flag is cleared so the next press can retry.
                            SingleToast.show(activity, "Error occurred when taking the picture :(. Restarting camera ... Please, try take picture again", Toast.LENGTH_LONG);
                            activity.releaseCamera();
                            activity.openCamera(activity.textureView.getSurfaceTexture());
                            CameraAlrenoActivity.isCaptureInProgress = false;
                        }
                    }
                    return true;
            }
            // Other actions, such as moves, are not consumed and start no capture.
            return false;
        }

}
