/*
 * No-button handler of the cancel prompt; it does nothing, so the prompt closes and loading
 * continues.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final DocumentRefresher adapter;

    NoOpDialogListener(DocumentRefresher googleRefresher) {
        this.adapter = googleRefresher;
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
