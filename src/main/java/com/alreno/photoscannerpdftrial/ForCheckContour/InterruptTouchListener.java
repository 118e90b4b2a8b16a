/*
 * Treats the home button as a cancel control: pressing tints it and releasing restores black. On
 * release, START moves to WAITING_FINISH_AFTER_INTERRUPTION and FINISH closes the screen. The two
 * checks run in sequence, so a state that has just changed to waiting does not close the screen on
 * the same release. Actions other than down and up return false.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class InterruptTouchListener implements View.OnTouchListener{
    final CheckContourActivity activity;

    InterruptTouchListener(final CheckContourActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                if(activity.state == CheckState.START){
                    activity.state = CheckState.WAITING_FINISH_AFTER_INTERRUPTION;
                }
                if(activity.state == CheckState.FINISH)
                    activity.closeScreen();
                break;
            default:
                result = false;
        }

        return result;
    }
}
