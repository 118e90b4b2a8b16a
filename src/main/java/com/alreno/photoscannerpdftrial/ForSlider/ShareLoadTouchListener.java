/*
 * Touch handler for the share button. Pressing tints it with pushBtn. Releasing restores black,
 * waits on the thread pool for the visible page's high-quality bitmap, then opens the share screen
 * through ShareStartListener. Other actions are not consumed.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ShareLoadTouchListener implements View.OnTouchListener {
    final PagerActivity activity;

    ShareLoadTouchListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                // The page view is looked up by the current pager item in sliderFragments, which
                // PageFragment fills when it creates the view.
                PagerView pagerView = ((PagerView)PagerPageAdapter.sliderFragments.get(PagerActivity.pager.getCurrentItem()));
                pagerView.setOnFinishLoadHQbmpListener(new ShareStartListener(this));
                new WaitForHqTask(pagerView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            default: return false;
        }
        return true;
    }
}
