/*
 * Posts an AfResumeTask on a Handler bound to the calling thread's looper, delayed by the stored
 * number of milliseconds.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.os.Handler;

class AfResumeScheduler implements Runnable {
    private final long delayMillis;
    AfResumeScheduler(long delayMillis) { this.delayMillis = delayMillis; }

    public void run() {
        new Handler().postDelayed(new AfResumeTask(this), this.delayMillis);
    }
}
