/*
 * Handles the mode button. In batch mode it closes the activity; otherwise it flips
 * batchModeActive and shows the matching single or batch icon.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.view.View;

import com.photomyne.albumscanner.R;

class ModeToggleListener implements View.OnClickListener {
    final NewApiAlrenoCameraActivity activity;

    ModeToggleListener(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // batchModeEnabled is checked first, so once it is set the button no longer toggles and
        // only finishes the activity.
        if (NewApiAlrenoCameraActivity.batchModeEnabled) {
            activity.finish();
        } else if (NewApiAlrenoCameraActivity.batchModeActive) {
            activity.batchModeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_capture_single_on));
            NewApiAlrenoCameraActivity.batchModeActive = false;
        } else {
            activity.batchModeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_capture_batch_on));
            NewApiAlrenoCameraActivity.batchModeActive = true;
        }
    }
}
