/*
 * Starts the first filtering pass once the activity's layout has been measured, and only once,
 * recording the start time used for step timing logs.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.util.Log;
import android.view.ViewTreeObserver;

// a listener (for layout) class for FilterActivity
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener{

    private final FilterActivity filterActivity;

    LayoutReadyListener(FilterActivity filterActivity){
        this.filterActivity = filterActivity;
    }

    @Override
    public void onGlobalLayout() {
        Log.e("TEST", "onGlobalLayout (FilterActivity)");

        // Unregistering first keeps later layout passes from launching extra filtering tasks.
        filterActivity.globalLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        filterActivity.startTime = System.currentTimeMillis();
        filterActivity.startFiltering(true);
    }
}
