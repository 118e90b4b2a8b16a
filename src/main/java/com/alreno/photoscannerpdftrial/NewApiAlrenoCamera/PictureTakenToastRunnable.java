/*
 * Shows the short Picture is taken message through SingleToast for the activity when run, with a
 * duration argument of 0.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class PictureTakenToastRunnable implements Runnable {
    final NewApiAlrenoCameraActivity activity;

    PictureTakenToastRunnable(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SingleToast.show(activity, "Picture is taken", 0);
    }
}
