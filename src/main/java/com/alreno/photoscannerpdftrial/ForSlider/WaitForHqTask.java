/*
 * Polls a page view's useHqBitmap flag on a background thread every 50 ms, for up to 3000 ms,
 * while its progress bar is shown. It then hides the bar and calls the view's hqLoadListener with
 * NORMALLY if the flag became true, or WITH_INTERRUPTION on timeout. Callers set that listener
 * before executing.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.Utils.CompletionType;

import java.util.concurrent.TimeUnit;

public
class WaitForHqTask extends AsyncTask<Void, Void, Void> {
    final PagerView pagerView;

    public
    WaitForHqTask(PagerView pagerView) {
        this.pagerView = pagerView;
    }

    @Override
    protected void onPreExecute() {
        pagerView.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return waitForHq(params);
    }

    protected Void waitForHq(Void... params) {
        long timeout = 3000;
        // At most 60 sleeps of 50 ms; a flag set after 400 ms ends the loop after about 8.
        while (!pagerView.useHqBitmap && timeout>0) {
            try {
                TimeUnit.MILLISECONDS.sleep(50);
                timeout -= 50;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onHqWaitDone(result);
    }
    protected void onHqWaitDone(Void result){
        pagerView.progressBar.setVisibility(View.INVISIBLE);
        // The flag is read again on the UI thread, so a switch made after the loop still counts as
        // normal.
        if(pagerView.useHqBitmap)
            pagerView.hqLoadListener.onPageChanged(pagerView, CompletionType.NORMALLY);
        else
            pagerView.hqLoadListener.onPageChanged(pagerView, CompletionType.WITH_INTERRUPTION);
    }
}
