/*
 * Dialog click handler that starts the activity's asynchronous image load through loadImageAsync,
 * whichever button index is passed.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final PagerActivity activity;

    ConfirmDialogListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadImageAsync();
    }
}
