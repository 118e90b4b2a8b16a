/*
 * Handles the button that leaves the camera for the gallery picker. Press and release both set the
 * open-folder image, and release opens the image picker unless a capture is running. Either way,
 * release then finishes the activity.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.photomyne.albumscanner.R;

class CloseButtonTouchListener
        implements View.OnTouchListener {
    /**
     * Implementation for close button,
     */

        final CameraAlrenoActivity activity;
        CloseButtonTouchListener(CameraAlrenoActivity activity) {
                this.activity = activity;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (!CameraAlrenoActivity.isCapturing) activity.openFolderButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.open_small_alt));
                    // Consuming ACTION_DOWN is what makes the matching ACTION_UP reach this
                    // listener.
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!CameraAlrenoActivity.isCapturing) activity.openFolderButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.open_small_alt));

                    if (!CameraAlrenoActivity.isCapturing) {
                        GalleryView.openImagePicker();
                    }

                    // Runs even while capturing, so a release always closes the camera screen.
                    activity.finish();
                    return true;
            }
            // Other actions, such as moves, are not consumed and neither open the picker nor
            // finish.
            return false;
        }
}
