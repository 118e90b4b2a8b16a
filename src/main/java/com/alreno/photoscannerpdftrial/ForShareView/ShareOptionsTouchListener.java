/*
 * Touch handler for the options button. A press tints it, and release resets it and opens the
 * "open" popup anchored on the button itself, but only after the state reaches FINISH.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ShareOptionsTouchListener implements View.OnTouchListener{
    final ShareImageActivity activity;
    ShareOptionsTouchListener(ShareImageActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res = false;
        switch (event.getAction()) {
            // Consuming ACTION_DOWN keeps the event stream coming to this view so ACTION_UP
            // arrives; any other action returns false.
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                res = true;
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                res = true;

                if (activity.state == ShareViewState.FINISH) {
                    activity.showOpenMenu(v);
                }
                break;
        }
        return res;
    }

}
