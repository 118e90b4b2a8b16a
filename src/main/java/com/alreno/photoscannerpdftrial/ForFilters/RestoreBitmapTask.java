/*
 * Reloads the full-size image saved at filterImagePath into Dimensions.mainBitmap after returning
 * from sharing, then reruns the filters. The background step skips decoding if back was already
 * pressed. The UI step then finishes the activity, shows a toast on failure, or calls
 * startFiltering(false), which does not save the file again.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

// an asyncTask class for restore the main bitmap when user back from sharing image activity to FilterActivity
class RestoreBitmapTask extends AsyncTask<Void, Void, Void> {
    private final FilterActivity activity;
    boolean loadFailed;

    RestoreBitmapTask(FilterActivity activity) {
        this.activity = activity;
    }

    // possible background operations for loading an image
    private Void loadBitmap(Void... params) {
        loadFailed = false;
        // The shared options are set on each run so the decode is ARGB_8888 at sample size 1, that
        // is full resolution.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
        String pathForLoadImage = activity.filterImagePath;
        Log.e("TEST", "pathForLoadImage: " + pathForLoadImage);
        try {
            if (activity.state != FilterState.WAITING_FINISH_AFTER_INTERRUPTION) {
                Dimensions.mainBitmap = BitmapFactory.decodeFile(pathForLoadImage, EditModeView.bitmapOptions);
                Dimensions.updateBitmapScale();
                // decodeFile returns null for a missing or unreadable file, which counts as a
                // failure just like a thrown RuntimeException.
                loadFailed = (Dimensions.mainBitmap == null);
            }
        } catch (RuntimeException e) {
            loadFailed = true;
        }
        return null;
    }

    // called after loading
    private void onLoadFinished(Void params) {
        // Checked again here because back may have been pressed while the decode ran.
        if (activity.state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION) {
            Log.e("TEST", "interruption of loading task (FilterActivity) in restoreBitmap ");
            activity.state = FilterState.FINISH;
            activity.finish();
        } else if (loadFailed){
            SingleToast.show(activity.getBaseContext(), "restore bitmap error", Toast.LENGTH_SHORT);
        }else {
            activity.startFiltering(false);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Void params) {
        onLoadFinished(params);
    }
}
