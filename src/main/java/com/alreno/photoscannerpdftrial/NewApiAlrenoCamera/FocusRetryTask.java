/*
 * Unless the activity is paused, clears the contour view's focus rectangle and calls
 * postCaptureNotice with 1500.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

class FocusRetryTask implements Runnable {
    final DelayedRunnable controller;
    FocusRetryTask(DelayedRunnable controller)    { this.controller = controller; }

    public void run() {
        if (!NewApiAlrenoCameraActivity.paused) {
            NewApiAlrenoCameraActivity.contourView.resetFocusRect();
            NewApiAlrenoCameraActivity.postCaptureNotice(1500L);
        }
    }
}
