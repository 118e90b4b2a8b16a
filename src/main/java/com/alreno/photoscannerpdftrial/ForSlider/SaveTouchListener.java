/*
 * Touch handler for the save button; a release restores black. If OCR is not done, it waits for
 * the visible page's high-quality bitmap, then refreshes the main edit view and closes the
 * activity through FinishAfterLoadListener. If OCR is done, a release only cancels it while it is
 * still running.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class SaveTouchListener implements View.OnTouchListener {
    final PagerActivity activity;

    SaveTouchListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                // Same check as the back button: with ocrDone true, a release never leaves the
                // screen.
                if (activity.ocrManager.ocrDone) {
                    if (activity.ocrManager.ocrRunning)
                        activity.ocrManager.cancel();
                } else {
                    PagerView pagerView = ((PagerView) PagerPageAdapter.sliderFragments.get(PagerActivity.pager.getCurrentItem()));
                    pagerView.setOnFinishLoadHQbmpListener(new FinishAfterLoadListener(this));
                    // The listener is attached before the wait starts, because the task calls it
                    // when the wait ends.
                    new WaitForHqTask(pagerView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                break;
            }
            default:
                return false;
        }
        return true;
    }
}
