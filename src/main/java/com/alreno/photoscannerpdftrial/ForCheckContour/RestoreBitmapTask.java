/*
 * Reloads the selected photo into Dimensions.mainBitmap on a background thread and rebuilds the
 * original corners from the view's current corners. The activity's state is checked before
 * decoding and again on the UI thread. If a close was requested meanwhile, the task sets FINISH
 * and closes the screen instead of showing anything. Otherwise it sets FINISH and either shows and
 * redraws the contour view or shows an error toast.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

// task to restore the bitmap and corners, then show the contour view
class RestoreBitmapTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Written in doInBackground and read in onPostExecute; a skipped load leaves it false.
     */
    boolean loadFailed;

    final private CheckContourActivity activity;
    RestoreBitmapTask(CheckContourActivity activity){
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        loadFailed = false;
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Sample size 1 decodes the photo at full resolution.
        EditModeView.bitmapOptions.inSampleSize = 1;
        Log.e("TEST", "pathForLoadImage: "+ MainScreen.selectedPhotoPath);
        try {
            // Returning early skips both the decode and the corner copy, leaving onPostExecute to
            // close the screen.
            if(activity.state == CheckState.WAITING_FINISH_AFTER_INTERRUPTION)
                return null;
            Dimensions.mainBitmap = BitmapFactory.decodeFile(MainScreen.selectedPhotoPath, EditModeView.bitmapOptions);
            Dimensions.updateBitmapScale();
            // decodeFile returns null when the file cannot be decoded, which counts as a failure
            // like an exception.
            loadFailed = Dimensions.mainBitmap == null;
        }
        catch (RuntimeException e){
            loadFailed = true;
        }

        // Each corner gets a new Vec2, so later edits to currentCorners do not change
        // originalCorners.
        if(CheckContourView.currentCorners!=null) {
            if (CheckContourView.originalCorners == null)
                CheckContourView.originalCorners = new Vec2[4];
            for (int i = 0; i < CheckContourView.currentCorners.length; i++) {
                CheckContourView.originalCorners[i] = new Vec2(CheckContourView.currentCorners[i]);
            }
        }
        else
            CheckContourView.originalCorners = null;

        return null;
    }
    @Override
    protected void onPostExecute(Void v){
        // State is read again because it can change while the bitmap is decoding.
        if(activity.state == CheckState.WAITING_FINISH_AFTER_INTERRUPTION) {
            Log.e("TEST", "interruption of loading task (CheckContourActivity) in restoreBitmap ");
            activity.state = CheckState.FINISH;
            activity.closeScreen();
        }
        else {
            activity.state = CheckState.FINISH;
            // The contour view is shown only after a successful load.
            if (!loadFailed) {
                CheckContourView.initialized = false;
                activity.contourView.setVisibility(View.VISIBLE);
                activity.contourView.invalidate();
            } else
                SingleToast.show(activity.getBaseContext(), "restore bitmap error", Toast.LENGTH_SHORT);
        }
    }
}
