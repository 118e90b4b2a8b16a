/*
 * Key handler on the progress dialog that turns a finished back-key press into the cancel-confirm
 * prompt while a load runs.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelLoadKeyListener implements DialogInterface.OnKeyListener {
    final DocumentRefresher adapter;

    CancelLoadKeyListener(DocumentRefresher googleRefresher) {
        this.adapter = googleRefresher;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP; other keys, presses and cancelled
        // events return false.
        if (keyCode != 4 || event.getAction() != 1 || event.isCanceled()) {
            return false;
        }
        if (DocumentRefresher.loading) {
            this.adapter.showCancelDialog();
        }
        // Back is consumed even after loading ends, so it never closes this dialog.
        return true;
    }
}
