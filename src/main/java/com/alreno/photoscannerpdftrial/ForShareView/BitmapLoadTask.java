/*
 * Loads the image at ShareImageActivity.shareImagePath into the shared Dimensions.mainBitmap on a
 * worker thread, then updates the share screen on the UI thread. doInBackground only delegates to
 * loadBitmap and onPostExecute only delegates to onBitmapLoaded. isError carries the result
 * between the two threads. The activity's state field decides whether decoding runs at all and
 * whether the screen is shown or closed afterwards.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class BitmapLoadTask extends AsyncTask<Void, Void, Void> {
    final ShareImageActivity activity;
    boolean isError;

    BitmapLoadTask(ShareImageActivity activity){
        this.activity = activity;
    }

    /**
     * Runs on the worker thread. It edits the static EditModeView.bitmapOptions, so every other
     * user of those options also gets ARGB_8888 and no subsampling (sample size 1 decodes at full
     * resolution).
     */
    protected Void loadBitmap(Void... params){
        isError = false;

        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
        Log.e("TEST", "pathForLoadImage: " + ShareImageActivity.shareImagePath);
        try {
            // If the screen was told to finish while this task was queued, decoding is skipped and
            // isError stays false.
            if (activity.state != ShareViewState.WAITING_FINISH_AFTER_INTERRUPTION) {
                Dimensions.mainBitmap = BitmapFactory.decodeFile(ShareImageActivity.shareImagePath, EditModeView.bitmapOptions);
                Dimensions.updateBitmapScale();
                // decodeFile returns null when the file is missing or cannot be decoded, so a null
                // result counts as a failure just like a thrown RuntimeException.
                isError = Dimensions.mainBitmap == null;
            }
        }catch(RuntimeException e){
            isError = true;
        }
        return null;
    }

    /**
     * Runs on the UI thread. Setting FINISH in both branches is what lets the touch listeners act,
     * because they ignore taps in any other state.
     */
    protected void onBitmapLoaded(Void v){

        if(activity.state == ShareViewState.WAITING_FINISH_AFTER_INTERRUPTION){
            Log.e("TEST", "interruption of loading task (ShareImageActivity) in restoreBitmap ");
            activity.state = ShareViewState.FINISH;
            activity.finishScreen();
        }
        else {
            activity.state = ShareViewState.FINISH;
            if (isError) {
                SingleToast.show(activity.getBaseContext(), "restore bitmap error", Toast.LENGTH_SHORT);
            } else {
                activity.shareView.setVisibility(View.VISIBLE);
                activity.shareView.invalidate();
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params){
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Void v){
        onBitmapLoaded(v);
    }
}
