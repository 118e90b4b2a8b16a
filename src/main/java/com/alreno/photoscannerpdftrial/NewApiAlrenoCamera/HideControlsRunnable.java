/*
 * Switches the screen into batch mode: it hides and shrinks the batch button, swaps the open-image
 * button to the apply icon and hides the camera-change layout.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.view.View;

import com.photomyne.albumscanner.R;

class HideControlsRunnable implements Runnable {
    final NewApiAlrenoCameraActivity activity;

    HideControlsRunnable(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The batch-button and open-image changes run only on the first call. batchModeEnabled is
        // set at the end, so repeat runs just re-hide the camera-change layout.
        if (!NewApiAlrenoCameraActivity.batchModeEnabled) {
            activity.batchModeButton.setVisibility(View.INVISIBLE);
            activity.batchModeButton.setScaleX(0.7f);
            activity.batchModeButton.setScaleY(0.7f);
        }
        if (activity.changeCameraLayout.getVisibility() == View.VISIBLE) {
            activity.changeCameraLayout.setVisibility(View.INVISIBLE);
        }
        if (!NewApiAlrenoCameraActivity.batchModeEnabled) {
            activity.openImageButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.apply));
            activity.openImageButton.setScaleX(0.7f);
            activity.openImageButton.setScaleY(0.7f);
        }
        NewApiAlrenoCameraActivity.batchModeEnabled = true;
    }
}
