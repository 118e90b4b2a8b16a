/*
 * Cancel-button handler inside the progress dialog; it opens the confirm prompt only while a
 * document load is still running, otherwise it does nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;

class CancelLoadClickListener implements View.OnClickListener {
    final DocumentRefresher adapter;

    CancelLoadClickListener(DocumentRefresher googleRefresher) {
        this.adapter = googleRefresher;
    }

    public void onClick(View v) {
        if (DocumentRefresher.loading) {
            this.adapter.showCancelDialog();
        }
    }
}
