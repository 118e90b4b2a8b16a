/*
 * Yes-button handler of the cancel-load prompt: it closes the progress dialog and clears the
 * static loading flag, which the page loop checks to stop early.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final DocumentRefresher adapter;

    CancelConfirmListener(DocumentRefresher googleRefresher) {
        this.adapter = googleRefresher;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        this.adapter.pdfDialog.dismiss();

        DocumentRefresher.loading = false;
    }
}
