/*
 * Runs on the UI thread once per VisibilityPoller tick; when OCR progress reaches 30 it dismisses
 * the OCR progress dialog, redraws, and turns a started run into a completed one, which the
 * ocrStarted check limits to a single tick.
 */
package com.alreno.photoscannerpdftrial;

class PollTick implements Runnable {
    final VisibilityPoller poller;

    PollTick(VisibilityPoller poller) {
        this.poller = poller;
    }

    public void run() {
        if (poller.task.view.ocrManager != null
                && poller.task.view.ocrManager.getMaxProgress() >= 30) {
            if (poller.task.view.ocrStarted) {
                poller.task.view.ocrStarted = false;
                poller.task.view.ocrCompleted = true;
            }

            EditModeView.ocrProgressDialog.dismiss();

            EditModeView.editView.invalidate();
        }
    }
}
