/*
 * When run, schedules a FocusRetryTask after delayMillis on a Handler bound to the running
 * thread's Looper.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.os.Handler;

class DelayedRunnable implements Runnable {
    private final long delayMillis;

    DelayedRunnable(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new FocusRetryTask(this), delayMillis);
    }
}
