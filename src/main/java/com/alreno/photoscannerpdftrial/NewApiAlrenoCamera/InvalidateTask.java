/*
 * Runnable posted to the UI thread to redraw the shared contour view, because views must be
 * invalidated from that thread.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

class InvalidateTask implements Runnable {
    final PreviewImageListener listener;
    InvalidateTask(PreviewImageListener listener) { this.listener = listener; }

    public void run() {
        NewApiAlrenoCameraActivity.contourView.invalidate();
    }
}
