/*
 * Dialog click listener holding the OCR text activity; its onClick is empty, so the button adds no
 * action of its own.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final EditOCRTextActivity activity;

    DismissClickListener(EditOCRTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
