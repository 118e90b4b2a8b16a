/*
 * Dialog click listener that closes the OCR text screen through the static
 * EditOCRTextActivity.activity, not through the activity field it stores.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final EditOCRTextActivity activity;

    FinishActivityClickListener(EditOCRTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditOCRTextActivity.activity.finish();
    }
}
