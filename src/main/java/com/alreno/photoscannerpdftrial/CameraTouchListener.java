/*
 * Handles touches on the gallery's camera button. A press highlights the button and, when not
 * editing, sets MainScreen.exitArmed. A release clears the highlight and, once the gallery view is
 * initialized, chooses which camera activity to open, stores that intent on the gallery view and
 * starts a CameraLaunchTask with it. Actions other than down and up are not consumed.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;

class CameraTouchListener implements View.OnTouchListener {
    /**
     * Gallery view whose initialized flag, resources and cameraIntent field the release branch
     * reads and writes.
     */
    final GalleryView galleryView;

    CameraTouchListener(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!EditModeView.editing) {
                    MainScreen.exitArmed = true;
                }
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            }
            case MotionEvent.ACTION_UP: {
                MainScreen.logFlurryEvent("Camera btn click from general menu");
                view.setBackgroundColor(galleryView.getResources().getColor(android.R.color.transparent));
                // When the gallery view is not initialized, a release only clears the highlight
                // and no camera is launched.
                if (galleryView.initialized) {

                    // The new-API camera is used only on Lollipop (API 21) or later, in portrait,
                    // at rotation 0 or 180. Every other case uses CameraAlrenoActivity.
                    MainScreen.useNewApiCamera = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                            MainScreen.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                    //ROTATION_0 = 0 ; ROTATION_90 = 1 ; ROTATION_180 = 2 ; ROTATION_270 = 3
                    int rotation = MainScreen.currentActivity.getWindowManager().getDefaultDisplay().getRotation();
                    // Example: API 23 in portrait at rotation 2 (180 degrees) keeps the flag true;
                    // the same device at rotation 1 (90 degrees) clears it.
                    MainScreen.useNewApiCamera = MainScreen.useNewApiCamera && (rotation == 0||rotation ==2);

                    // The chosen intent is kept on the gallery view instead of being started here,
                    // and the gallery view is then handed to CameraLaunchTask.
                    galleryView.cameraIntent = new Intent(galleryView.getContext(), (MainScreen.useNewApiCamera ? NewApiAlrenoCameraActivity.class : CameraAlrenoActivity.class));

                    new CameraLaunchTask(galleryView).execute(new Void[0]);

                }
                break;
            }
            default:
                // Returning false means move and cancel events are not consumed by this listener.
                return false;

        }
        return true;
    }
}
