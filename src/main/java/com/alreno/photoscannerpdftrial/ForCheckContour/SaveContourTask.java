/*
 * Runs the confirm pipeline off the UI thread, then opens the next screen. The background step
 * converts the edited contour, rotates and crops Dimensions.mainBitmap, and then either applies
 * the auto filter or prepares the scaled bitmap for the filter screen. Once done, it dismisses the
 * progress dialog and opens FilterActivity when auto filtering is off, otherwise
 * ShareImageActivity. Both use request code 11, so returning lands in the activity's
 * onActivityResult.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.content.Intent;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForFilters.FilterView2;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.ImageFilterMode;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.BitmapSaver;

class SaveContourTask extends AsyncTask<Void,Void,Void> {
    final ConfirmTouchListener parent;

    SaveContourTask(final ConfirmTouchListener parent){
        this.parent = parent;
    }

    protected Void processImage(Void... params){
        // Refreshing the corners must happen before cropBitmap, which rewrites model.corners in
        // place into bitmap pixels.
        parent.activity.contourView.refreshCorners();
        parent.activity.contourView.rotateBitmap();
        parent.activity.contourView.cropBitmap();

        if(MainScreen.autoFilterMode!= ImageFilterMode.OFF)
            BitmapSaver.applyFilter(MainScreen.autoFilterMode, Dimensions.mainBitmap);

        // Runs after every change to mainBitmap, so the scale matches the final rotated, cropped
        // and filtered bitmap.
        Dimensions.updateBitmapScale();

        if(MainScreen.autoFilterMode== ImageFilterMode.OFF)
            FilterView2.prepareScaledBitmap();
        return null;
    }

    protected void onFinished(Void result){
        parent.activity.progressDialog.dismiss();

        if(MainScreen.autoFilterMode== ImageFilterMode.OFF)
            parent.activity.startActivityForResult(new Intent(parent.activity, FilterActivity.class), 11);
        else
            parent.activity.startActivityForResult(new Intent(parent.activity, ShareImageActivity.class), 11);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return processImage(params);
    }

    @Override
    protected void onPostExecute(Void result){
        onFinished(result);
    }
}
