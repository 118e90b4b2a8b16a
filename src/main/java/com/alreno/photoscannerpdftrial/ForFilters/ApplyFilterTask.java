/*
 * Runs one preview filter off the UI thread. The background step copies the shared half-size
 * FilterView2.scaledBitmap and filters the copy in place with the view's filterType. The UI step
 * shows the result, hides the spinner and sets ready, which StartFilteringTask polls before it
 * starts the next filter.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.BitmapSaver;

// an asyncTask class for applying a filter
class ApplyFilterTask extends AsyncTask<Void, Void, Void> {
    private final FilterView2 filterView;

    //called before applying a filter
    @Override
    protected void onPreExecute() {
    }

    ApplyFilterTask(FilterView2 filterView){
        this.filterView = filterView;
    }

    // background operations for applying a filter
    private Void applyInBackground(Void... params) {
        // The copy leaves scaledBitmap untouched for the next filter. It is mutable so the filter
        // can write into it, and being a new bitmap, panes filtered earlier keep the one they were
        // given.
        FilterView2.filteredBitmap = FilterView2.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        BitmapSaver.applyFilter(filterView.filterType, FilterView2.filteredBitmap);

        // Blocks until queued RenderScript work completes, so the bitmap is finished before
        // onPostExecute puts it on screen.
        Dimensions.renderScript.finish();
        return null;
    }

    //called after applying a filter
    private void onApplyFinished(Void params){
        filterView.imageView.setImageBitmap(FilterView2.filteredBitmap);
        filterView.progressBar.setVisibility(View.INVISIBLE);
        // Set last, after the bitmap is shown, because StartFilteringTask's wait loop only moves
        // on once this is true.
        filterView.ready = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return applyInBackground(params);
    }

    @Override
    protected void onPostExecute(Void params) {
        onApplyFinished(params);
    }
}
