/*
 * Relays recognizer progress to OcrManager's bar and ignores values below 30. The first report of
 * 30 or more after a load dismisses the spinner and posts the progress dialog to the UI thread.
 * Clearing pendingDisplay makes that swap happen only once.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;

class OcrProgressListener implements ProgressListener {
    final OcrRecognitionTask owner;

    OcrProgressListener(OcrRecognitionTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int currentProgress) {
        if (currentProgress >= 30) {
            if (!owner.owner.readyToShow && owner.owner.pendingDisplay) {
                owner.owner.pendingDisplay = false;
                owner.owner.readyToShow = true;
                owner.owner.loadingDialog.dismiss();
                ((Activity) owner.owner.context).runOnUiThread(new ShowDialogRunnable(this));
            }
            owner.owner.progressBar.setProgress(currentProgress);
        }
    }
}
