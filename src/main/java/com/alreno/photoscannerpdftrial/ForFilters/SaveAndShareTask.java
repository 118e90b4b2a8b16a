package com.alreno.photoscannerpdftrial.ForFilters;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

// an asyncTask class for saving and sharing image result
class SaveAndShareTask extends AsyncTask<Void, Void, Void> {
    private final FilterActivity activity;

    SaveAndShareTask(FilterActivity activity){
        this.activity = activity;
    }

    // possible background operations for saving modified image
    private Void saveSelectedFilter(Void... params){
        // selectedView must already be set; the tile listeners set it before calling startSharing.
        // The chosen filter is applied to the full mainBitmap.
        activity.selectedView.saveResult();
        Dimensions.updateBitmapScale();
        return null;
    }

    //called after saving
    private void onSaveFinished(Void params){
        // Runs on the main thread after saving, so the share screen opens only with the filtered
        // mainBitmap ready.
        activity.progressDialog.dismiss();
        activity.openShareScreen();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveSelectedFilter(params);
    }

    @Override
    protected void onPostExecute(Void params) {
        onSaveFinished(params);
    }
}
