/*
 * Drives the capture button. Pressing shows the pushed image; releasing restores it and starts one
 * capture, unless another capture is already in progress.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class CaptureTouchListener implements View.OnTouchListener {
    final NewApiAlrenoCameraActivity activity;

    CaptureTouchListener(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                activity.captureButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_small_push));
                // Returning true for ACTION_DOWN is what makes the view deliver the matching
                // ACTION_UP.
                return true;
            }
            case MotionEvent.ACTION_UP: {
                activity.captureButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.camera_small));
                if (!activity.pictureInProgress) {
                    activity.pictureInProgress = true;
                    NewApiAlrenoCameraActivity.previewPaused = true;
                    // A capture counts as contour-based only if the overlay saw a contour within
                    // the last 2500 ms.
                    NewApiAlrenoCameraActivity.contourDetected = (System.currentTimeMillis() - NewApiAlrenoCameraActivity.contourView.lastContourTime < 2500L ? true : false);
                    try {
                        activity.prepareCapture();
                    } catch (Exception e) {
                        // On failure, the toast is posted to the UI thread and both flags are
                        // cleared so a later tap can retry. The camera is then closed and the
                        // activity finished.
                        activity.runOnUiThread(new ErrorToastRunnable(this));
                        NewApiAlrenoCameraActivity.previewPaused = false;
                        activity.pictureInProgress = false;
                        activity.closeCamera();
                        activity.finish();
                    }
                }
                return true;
            }
        }
        return false;
    }
}
