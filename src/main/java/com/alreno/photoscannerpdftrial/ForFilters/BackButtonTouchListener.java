/*
 * Makes the home layout act as a back button. Pressing tints it with the pushBtn colour; releasing
 * turns it black again and, depending on the activity's FilterState, either asks for an
 * interruption or closes the activity.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

// a touch listener class for for the back button
//  this is the class that gives possibility for user do exit from FilterActivity
class BackButtonTouchListener implements View.OnTouchListener{
    final FilterActivity activity;
    BackButtonTouchListener(FilterActivity filterActivity){
        this.activity = filterActivity;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                // During START a task is still running, so the release only flags
                // WAITING_FINISH_AFTER_INTERRUPTION, and the next task to check moves to FINISH
                // and finishes. A repeat while waiting changes nothing, and
                // FORCED_LOAD_SELECTED_IMAGE is ignored.
                if (activity.state == FilterState.START) {
                    activity.state = FilterState.WAITING_FINISH_AFTER_INTERRUPTION;
                } else if (activity.state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION) {

                } else if (activity.state == FilterState.FINISH){
                    activity.finish();
                }
                break;
            }
            // Other actions return false and are not consumed.
            default: return false;
        }
        return true;
    }
}
