/*
 * Waits on a background thread until the shared contour finder reports it is done, then picks the
 * page corners and preview size the contour view will use. If the finder produced contours, those
 * become the view's original corners; otherwise corners are searched for directly in the main
 * bitmap. On the UI thread it then resets the view's corner state and makes the view visible and
 * redrawn. All data passes through static fields of ContourFinderTask, CheckContourView and
 * Dimensions, so Dimensions.mainBitmap must already be loaded.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.BorderCornerFinder;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.ContourFinderTask;

import java.util.concurrent.TimeUnit;

// compute contour and update contour view after finding
class ComputeContourTask extends AsyncTask<Void, Void, Void>
{
    final private CheckContourActivity activity;
    ComputeContourTask(CheckContourActivity activity){
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Polls every 100 ms with no timeout; an interrupted sleep is only logged and polling
        // continues.
        while (!ContourFinderTask.finished)
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        // Fallback search runs here rather than in onPostExecute so the corner search stays off
        // the UI thread.
        if (ContourFinderTask.contours ==null)
            CheckContourView.originalCorners = BorderCornerFinder.findPageCorners(Dimensions.mainBitmap);

        return null;
    }
    @Override
    protected void onPostExecute(Void v){
        if(ContourFinderTask.contours !=null) {
            CheckContourView.originalCorners = ContourFinderTask.contours;
            // Found contours pair with a preview one eighth of the bitmap size, e.g. 4000 px wide
            // gives 500.
            CheckContourView.imageWidth  = (int) (0.125f*Dimensions.mainBitmap.getWidth());
            CheckContourView.imageHeight = (int) (0.125f*Dimensions.mainBitmap.getHeight());
        }
        else{
            // The fallback corners pair with a quarter-size preview instead, so 4000 px wide gives
            // 1000.
            CheckContourView.imageWidth  = Dimensions.mainBitmap.getWidth()/4;
            CheckContourView.imageHeight = Dimensions.mainBitmap.getHeight()/4;
        }
        // Cleared so no corners from an earlier run remain next to the new originalCorners.
        CheckContourView.currentCorners = null;
        CheckContourView.initialized = false;
        activity.contourView.setVisibility(View.VISIBLE);
        activity.contourView.invalidate();
    }
}
