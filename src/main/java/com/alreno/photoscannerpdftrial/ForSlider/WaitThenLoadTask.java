/*
 * Delays high-quality decoding until the pager settles. Started when the pager goes idle, it
 * checks in the background that the pager stays ready on the same page before and after a short
 * wait. Only then does it start BitmapDecodeTask from the UI thread.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.GalleryView;

import java.util.concurrent.TimeUnit;

public class WaitThenLoadTask extends AsyncTask<Integer, Void, Integer> {
    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        return waitBeforeLoad(params);
    }

    // Waits about 700 ms and reports 1 if the pager stayed idle on the same page
    protected Integer waitBeforeLoad(Integer... params) {
        int page = GalleryView.currentPage;
        // Right after the capture, page equals currentPage unless a swipe happened in between, so
        // this mainly tests pageReady.
        if(CustomViewPager.pageReady && page == GalleryView.currentPage) {
            // i takes the values 0, 100, ... 700, so there are eight sleeps of 100 ms, about 800
            // ms in total.
            for (long i = 0; i < 701; i += 100) {
                try {
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if(CustomViewPager.pageReady && page == GalleryView.currentPage) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        onWaitDone(result);
    }
    protected void onWaitDone(Integer result){
        if(result == 1) {
            // execute() uses the serial executor, unlike the thread pool that started this task.
            new BitmapDecodeTask().execute();
        }
    }
}
