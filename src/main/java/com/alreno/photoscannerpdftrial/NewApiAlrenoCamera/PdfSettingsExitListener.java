package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.content.DialogInterface;

import com.alreno.photoscannerpdftrial.PDFSettingsView;

class PdfSettingsExitListener implements DialogInterface.OnClickListener {
    final NewApiAlrenoCameraActivity activity;
    PdfSettingsExitListener(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    /**
     * Makes the standard camera the default, falls back to the system camera, then dismisses the dialog and
     * closes this activity.
     */
    public void onClick(DialogInterface dialog, int id) {
        PDFSettingsView.toggleDefaultCamera();
        activity.launchSystemCamera();
        dialog.cancel();
        activity.finish();
    }
}
