/*
 * Waits briefly in the background while the activity stays in START, then either closes the screen
 * or starts contour finding. Polling stops as soon as the state changes, so an early close request
 * is acted on without waiting out the full delay.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.TimeUnit;

// task to wait a short time before closing the screen or starting the contour task
class WaitBeforeFinishTask extends AsyncTask<Void, Void, Void>
{
    private final long timeoutMs;

    final private CheckContourActivity activity;
    WaitBeforeFinishTask(CheckContourActivity activity){
        this.activity = activity;

        // 300 ms in steps of 20 ms gives at most 15 checks of the state.
        timeoutMs = 300;
    }

    @Override
    protected Void doInBackground(Void... params) {
        long countTime = timeoutMs;
        // An interrupted sleep does not reduce countTime, so the loop keeps its full budget.
        while (countTime>0 && activity.state == CheckState.START) {
            try {
                TimeUnit.MILLISECONDS.sleep(20);
                countTime -= 20;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void v){
        // Only a pending close ends the screen; both START and FINISH lead to startContourTask.
        if(activity.state == CheckState.WAITING_FINISH_AFTER_INTERRUPTION){
            activity.state = CheckState.FINISH;
            Log.e("TEST", "interruption of loading task (CheckContourActiity) in waitingFastBackButtonPressed");
            activity.closeScreen();
        }
        else
            activity.startContourTask();
    }
}
