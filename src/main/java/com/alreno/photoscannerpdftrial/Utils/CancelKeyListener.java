/*
 * Handles the back key for the OCR progress dialog, which is not cancelable, by routing back
 * presses to the cancel confirmation.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelKeyListener implements DialogInterface.OnKeyListener {
    final OcrManager owner;

    CancelKeyListener(OcrManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Reacts once per press, on the key release, and returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
            owner.confirmCancel();
            return true;
        }
        return false;
    }
}
