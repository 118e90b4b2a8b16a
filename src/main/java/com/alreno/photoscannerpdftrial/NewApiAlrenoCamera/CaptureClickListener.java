/*
 * Click listener that asks the activity to toggle the flash; it holds the activity only to make
 * that call.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.view.View;

class CaptureClickListener implements View.OnClickListener {
    final NewApiAlrenoCameraActivity activity;

    CaptureClickListener(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleFlash();
    }
}
