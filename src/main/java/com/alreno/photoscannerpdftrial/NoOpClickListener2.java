/*
 * Dialog click listener for the OCR text screen; onClick is empty, so the button adds no action
 * beyond the dialog's own handling.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener {
    final EditOCRTextActivity activity;

    NoOpClickListener2(EditOCRTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
