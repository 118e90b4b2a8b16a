/*
 * Advances the camera's flash mode to the next valid entry in the activity's supportedSizes list,
 * which this code reads as flash-mode strings. It then updates the flash button icon and pushes
 * the parameters to the camera.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.view.View;

class FlashModeClickListener
        implements View.OnClickListener {
    /**
     * Implementation for flash
     */

        final CameraAlrenoActivity activity;
        FlashModeClickListener(CameraAlrenoActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            for (int i = 0; i < activity.supportedSizes.size(); ++i) {
                if (((String) activity.supportedSizes.get(i)).contentEquals(CameraAlrenoActivity.cameraParameters.getFlashMode())) {
                    // Wraps around: with 4 modes and the current one at index 3, next starts at 0.
                    int next = i != activity.supportedSizes.size()-1 ? i + 1 : 0;
                    // skip modes that are not valid, with a bounded number of tries
                    for (int tempCounter = activity.supportedSizes.size()+3;
                         !CameraHelper.isValidFlashMode((String) activity.supportedSizes.get(next)) && tempCounter > 0;
                         tempCounter--) {
                        // The loop allows size+3 steps, so it always ends. The mode is then set to
                        // whatever index it stopped on.
                        if (next != activity.supportedSizes.size()-1) {
                            next++;
                        } else next = 0;
                    }
                    CameraAlrenoActivity.cameraParameters.setFlashMode((String) activity.supportedSizes.get(next));
                    CameraHelper.setFlashIcon(CameraAlrenoActivity.cameraParameters.getFlashMode(), activity.flashButton, activity);
                    CameraAlrenoActivity.camera.setParameters(CameraAlrenoActivity.cameraParameters);
                    // Stops after the first match so each click advances one step. If the current
                    // mode is not in the list, nothing changes.
                    break;
                }
            }
        }

}
