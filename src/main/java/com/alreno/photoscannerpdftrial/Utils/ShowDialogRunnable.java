/*
 * Shows OcrManager's progress dialog on the UI thread, reached through the listener, task and
 * manager chain.
 */
package com.alreno.photoscannerpdftrial.Utils;

class ShowDialogRunnable implements Runnable {
    final OcrProgressListener owner;

    ShowDialogRunnable(OcrProgressListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.owner.progressAlert.show();
    }
}
