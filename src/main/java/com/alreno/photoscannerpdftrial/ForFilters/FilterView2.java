package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.BitmapSaver;

// class for containing parameters for ImageView object
public class FilterView2 {
    ImageView imageView;
    ProgressBar progressBar;
    FilterType filterType;
    /**
     * volatile because StartFilteringTask polls it on a pool thread while ApplyFilterTask sets it
     * on the main thread.
     */
    public volatile boolean ready;
    /**
     * Static and shared by all four views; each filter run replaces filteredBitmap with a new
     * copy.
     */
    public static Bitmap scaledBitmap, filteredBitmap;
    static int centerX, centerY;

    public FilterView2(ImageView imageView, ProgressBar progressBar){
        this.imageView = imageView;
        this.progressBar = progressBar;
        ready = false;
    }

    // for preparing scaledBitmap, which is a half size copy of Dimensions.scaledBitmap
    public static void prepareScaledBitmap(){
        // Integer halves of the full scaledBitmap size, e.g. 1000x801 gives 500 and 400.
        centerX = Dimensions.scaledBitmap.getWidth() / 2;
        centerY = Dimensions.scaledBitmap.getHeight() / 2;
        new ScaleBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // for applying a filter to the half size scaledBitmap
    public void applyFilter(FilterType filterType) {
        // Cleared before the task starts so the polling loop waits for this run, not a previous
        // one.
        ready = false;
        this.filterType = filterType;
        new ApplyFilterTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //to show a progress loading view while applying filter
    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    // for saving final result (filtered image)
    public void saveResult() {
        // Filters the full-size mainBitmap. renderScript.finish blocks until the queued
        // RenderScript work is done, so the saved bitmap is complete.
        BitmapSaver.applyFilter(filterType, Dimensions.mainBitmap);
        Dimensions.renderScript.finish();
    }

}
