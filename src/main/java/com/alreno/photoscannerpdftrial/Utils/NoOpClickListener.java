/*
 * Handles the No button of the OCR cancel confirmation; the dialog closes and recognition
 * continues.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
    final OcrManager owner;

    NoOpClickListener(OcrManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
