/*
 * Handles the Yes button of the OCR cancel confirmation, which stops recognition. It acts only
 * while readyToShow is true. It swaps the progress dialog for a save spinner, stops the recognizer
 * and clears readyToShow so the task reports WITH_INTERRUPTION.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.DialogInterface;

class StartOcrListener implements DialogInterface.OnClickListener {
    final OcrManager owner;

    StartOcrListener(OcrManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.readyToShow) {
            if (owner.progressAlert.isShowing()) owner.progressAlert.dismiss();
            owner.saveDialog = new SavePdfProgressDialog(owner, owner.context);
            owner.saveDialog.show();
            owner.recognizer.stopOcr();
            owner.readyToShow = false;
        }

    }
}
