/*
 * Touch handler that closes the camera screen when the finger lifts and, outside batch mode, opens
 * the gallery image picker.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.photomyne.albumscanner.R;

class ExitTouchListener implements View.OnTouchListener {
    final NewApiAlrenoCameraActivity activity;
    ExitTouchListener(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // ACTION_DOWN must be consumed for the view to get the matching ACTION_UP; every other
            // action returns false.
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                // Outside batch mode the open button's icon is swapped before the activity
                // finishes.
                if (!NewApiAlrenoCameraActivity.batchModeEnabled)
                    activity.openImageButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.open_small_alt));
                activity.finish();
                if (!NewApiAlrenoCameraActivity.batchModeEnabled) {
                    // The picker opens through GalleryView's static method after finish has been
                    // requested.
                    GalleryView.openImagePicker();
                }
                return true;
        }
        return false;
    }
}
