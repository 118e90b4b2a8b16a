/*
 * Background loop that posts a PollTick through the handler every 100 ms while the OCR progress
 * view is visible. Exceptions, interrupts included, are ignored, and the loop keeps running.
 */
package com.alreno.photoscannerpdftrial;

import android.os.Handler;
import android.view.View;

class VisibilityPoller implements Runnable {
    final PrepareBitmapTask task;
    private final Handler handler;

    VisibilityPoller(PrepareBitmapTask task, Handler handler) {
        this.task = task;
        this.handler = handler;
    }

    public void run() {
        while (EditModeView.ocrProgressView.getVisibility() == View.VISIBLE) {
            try {
                Thread.sleep(100);
                handler.post(new PollTick(this));
            } catch (Exception e) {

            }
        }
    }
}
