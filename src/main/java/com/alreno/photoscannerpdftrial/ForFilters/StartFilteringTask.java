/*
 * Applies the four preview filters one after another on a pool thread, then decides what the
 * activity does next. Each ApplyFilterTask is started and this thread polls its ready flag every
 * 100 ms, so only one filter uses the shared FilterView2 bitmaps at a time. Any change of state
 * away from START stops the loop before the next filter.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.os.AsyncTask;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;

import java.util.concurrent.TimeUnit;

// an asyncTask class for starting to applying filters to scaled images
class StartFilteringTask extends AsyncTask<Integer, Void, Void> {
    private  final FilterActivity activity;

    StartFilteringTask(FilterActivity activity){
        this.activity = activity;
    }

    // possible background operations for applying filters
    private Void applyFilters(Integer... mode) {
        for (int i = 0; i < activity.filterViews.size(); i++) {
            // Checked only before each filter, so an interruption still lets the running filter
            // complete.
            if(activity.state != FilterState.START) break;
            FilterView2 view = activity.filterViews.get(i);
            Log.e("TEST", String.valueOf(System.currentTimeMillis() - activity.startTime));
            activity.startTime = System.currentTimeMillis();
            view.applyFilter(activity.filterTypes.get(i));

            Log.e("TEST", "start " + String.valueOf(i) + " filter");

            while (!view.ready) {
                try {
                    // Sleeping between checks avoids spinning; an interrupt is only logged and the
                    // wait continues.
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // On the first run (mode 1), unless back was pressed, the full main bitmap is saved to
        // filterImagePath so RestoreBitmapTask can reload it after sharing; later runs pass 0 and
        // skip this.
        if(mode[0] == 1 &&
                (activity.state == FilterState.START || activity.state == FilterState.FORCED_LOAD_SELECTED_IMAGE)) {
            CameraImageUtils.saveBitmapInBackground(Dimensions.mainBitmap, activity.filterImagePath);
        }
        return null;
    }

    // called after applying all filters
    private void onFilteringFinished(Void params) {
        Log.e("TEST", "onPostExecute in startFiltering");
        // Back pressed: finish. Pane tapped early: go straight to saving and sharing it. Otherwise
        // mark FINISH, after which pane taps share directly.
        if (activity.state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION) {
            activity.state = FilterState.FINISH;
            Log.e("TEST", "interruption of loading task (FilterActivity) in startFiltering");
            activity.finish();
        } else if(activity.state == FilterState.FORCED_LOAD_SELECTED_IMAGE){
            activity.startSharing();
        } else{
            activity.state = FilterState.FINISH;
        }
    }

    @Override
    protected Void doInBackground(Integer... mode) {
        return applyFilters(mode);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onFilteringFinished(aVoid);
    }
}
