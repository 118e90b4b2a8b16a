/*
 * Handles taps on the lower-right pane, which shows the BlackWhiteForDoc preview: pressing tints
 * it, and releasing clears the tint and picks this pane.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

// a touch listener class for the right-down filter image
class RightDownFilterTouchListener implements View.OnTouchListener {
    final FilterActivity activity;

    RightDownFilterTouchListener(FilterActivity activity){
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
                // Once in FINISH the pane is shared straight away. While filtering is still in
                // START, the pane is recorded, the state switches to FORCED_LOAD_SELECTED_IMAGE
                // and the dialog opens; StartFilteringTask then stops and calls startSharing.
                // Releases in any other state do nothing.
                if(activity.state == FilterState.FINISH) {
                    activity.selectedView = activity.rightDownView;
                    activity.startSharing();
                } else if (activity.state == FilterState.START) {
                    activity.selectedView = activity.rightDownView;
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
