/*
 * Dialog button handler that launches the system camera, cancels the dialog and then finishes this
 * activity.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final NewApiAlrenoCameraActivity activity;
    DialogCancelListener(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    public void onClick(DialogInterface dialog, int id) {
        activity.launchSystemCamera();
        dialog.cancel();
        activity.finish();
    }
}
