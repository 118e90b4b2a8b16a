package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.content.DialogInterface;

class ExitDialogCancelListener
        implements DialogInterface.OnClickListener {
    /**
     * Exit dialog button listener
     */

        final CameraAlrenoActivity activity;
        ExitDialogCancelListener(CameraAlrenoActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {

            // Same steps as the confirm button except for the default-camera switch: it opens the
            // system camera, closes the dialog, and finishes.
            activity.openSystemCamera();
            dialog.cancel();

            activity.finish();
        }

}
