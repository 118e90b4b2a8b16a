package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.content.DialogInterface;

import com.alreno.photoscannerpdftrial.PDFSettingsView;

class ExitDialogConfirmListener
        implements DialogInterface.OnClickListener {
    /**
     * Exit dialog button listener
     */

        final CameraAlrenoActivity activity;
        ExitDialogConfirmListener(CameraAlrenoActivity activity) {
                this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Unlike the cancel button, confirming first makes the standard camera the default. Both buttons then
            // open the system camera and finish this activity.
            PDFSettingsView.toggleDefaultCamera();

            activity.openSystemCamera();
            dialog.cancel();
            activity.finish();
    }

}
