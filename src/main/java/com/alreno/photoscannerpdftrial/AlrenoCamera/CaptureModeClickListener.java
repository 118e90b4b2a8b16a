/*
 * Toggles between the two capture modes shown on the activity's batch-mode button by flipping
 * isTakingPhoto and swapping the icon to match. A click while a capture is running finishes the
 * activity instead.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.view.View;

import com.photomyne.albumscanner.R;

class CaptureModeClickListener
        implements View.OnClickListener {
    /**
     * Implementation for capture mode
     */

        final CameraAlrenoActivity activity;
        CaptureModeClickListener(CameraAlrenoActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // already capturing
            if(CameraAlrenoActivity.isCapturing) {
                activity.finish();
                return;
            }
            // True goes to false with the single icon, and false goes to true with the batch icon.
            if (activity.isTakingPhoto) {
                activity.batchModeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_capture_single_on));
                activity.isTakingPhoto = false;
            } else {
                activity.batchModeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_capture_batch_on));
                activity.isTakingPhoto = true;
            }
        }

}
