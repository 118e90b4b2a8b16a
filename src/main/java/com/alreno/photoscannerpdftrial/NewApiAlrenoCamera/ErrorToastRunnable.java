/*
 * Shows the capture error message through SingleToast. It reaches the activity via the touch
 * listener that created it and is posted with runOnUiThread.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class ErrorToastRunnable implements Runnable {
    final CaptureTouchListener listener;

    ErrorToastRunnable(CaptureTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SingleToast.show(listener.activity, "Error occurred when taking the picture :(. Restarting camera ... Please, try take picture again", 1);
    }
}
