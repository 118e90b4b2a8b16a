/*
 * Positive button of the dialog built by OcrManager.showCancelDialog, which cancels the running
 * recognition so its listener later gets WITH_INTERRUPTION.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.content.DialogInterface;

/**
 * "Yes" in the cancel-OCR dialog stops the recognition.
 */
class OcrCancelConfirmListener implements DialogInterface.OnClickListener {
    final OcrManager manager;

    OcrCancelConfirmListener(OcrManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A tap after the run has ended does nothing, because cancel returns at once when
        // ocrRunning is false.
        manager.cancel();
    }
}
