/*
 * Handles taps on the lower-left pane, which shows the EnhanceWithoutBackground preview: pressing
 * tints it, and releasing clears the tint and selects this pane.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

// a touch listener class for the left-down filter image
class LeftDownFilterTouchListener implements View.OnTouchListener {
    final FilterActivity activity;

    LeftDownFilterTouchListener(FilterActivity activity){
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
                // In FINISH the previews are done, so sharing starts at once. In START filtering
                // still runs, so the pane is only remembered, the state becomes
                // FORCED_LOAD_SELECTED_IMAGE and the dialog shows, and StartFilteringTask stops
                // and calls startSharing. Other states ignore the release.
                if(activity.state == FilterState.FINISH) {
                    activity.selectedView = activity.leftDownView;
                    activity.startSharing();
                } else if (activity.state == FilterState.START) {
                    activity.selectedView = activity.leftDownView;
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
