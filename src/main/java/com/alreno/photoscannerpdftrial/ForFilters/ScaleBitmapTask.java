package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

// an asyncTask class for scaling the half size scaledBitmap
class ScaleBitmapTask extends AsyncTask<Void, Void, Void>{

    //background operations for making a half size scaledBitmap
    private Void createScaledBitmap(Void... params) {
        //create a half size bitmap
        FilterView2.scaledBitmap = Bitmap.createScaledBitmap(Dimensions.scaledBitmap, Dimensions.scaledBitmap.getWidth() / 2, Dimensions.scaledBitmap.getHeight() / 2, false);
        return null;
    }

    /**
     * Integer division halves each side, e.g. 1001x801 becomes 500x400. Runs on the pool, so the
     * copy is not ready when prepareScaledBitmap returns.
     */
    @Override
    protected Void doInBackground(Void... params) {
        return createScaledBitmap(params);
    }
}
