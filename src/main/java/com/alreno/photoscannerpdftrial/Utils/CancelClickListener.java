/*
 * Handles the cancel button of the OCR progress dialog by asking the user to confirm before
 * stopping.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final OcrManager owner;

    CancelClickListener(OcrManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.confirmCancel();
    }
}
