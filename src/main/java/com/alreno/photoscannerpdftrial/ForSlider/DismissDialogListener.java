/*
 * Dialog click handler whose onClick does nothing, so choosing this button runs no action on the
 * activity.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final PagerActivity activity;

    DismissDialogListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
