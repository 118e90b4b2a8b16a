/*
 * Handles taps on the upper-right pane, which shows the BlackWhte preview: pressing tints it, and
 * releasing clears the tint and picks this pane.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

// a touch listener class for the right-up filter image
class RightUpFilterTouchListener implements View.OnTouchListener {
    final FilterActivity activity;
    RightUpFilterTouchListener(FilterActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.TRANSPARENT);
                // FINISH means the previews are complete, so sharing starts right away. In START
                // the pane is kept, the state moves to FORCED_LOAD_SELECTED_IMAGE and the dialog
                // shows, so StartFilteringTask halts and calls startSharing. Other states leave
                // the release without effect.
                if(activity.state == FilterState.FINISH) {
                    activity.selectedView = activity.rightUpView;
                    activity.startSharing();
                } else if (activity.state == FilterState.START) {
                    activity.selectedView = activity.rightUpView;
                    activity.state = FilterState.FORCED_LOAD_SELECTED_IMAGE;
                    activity.progressDialog.show();
                }
                break;
            }
            default: return false;
        }
        return true;
    }
}
