/*
 * Background delay that sets PageDetector.timerDone after the given milliseconds. It polls every
 * 25 ms, so a detector that sets the flag first ends it early.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.os.AsyncTask;

class TimeoutTask extends AsyncTask{

    @Override
    protected void onPreExecute() {
        PageDetector.timerDone = false;
    }

    protected Void runDelay(Integer... params) {
        int remaining_millis = params[0];
        int delay = 25;
        // An interrupt skips the subtraction, so the wait simply continues.
        while (remaining_millis > 0 && !PageDetector.timerDone) {

            try {
                Thread.sleep(delay);
                remaining_millis -= delay;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        PageDetector.timerDone = true;
        return null;
    }

    protected Object doInBackground(Object... params) {
        return runDelay((Integer[]) params);
    }
}
