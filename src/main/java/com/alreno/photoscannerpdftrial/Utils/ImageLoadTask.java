/*
 * Loads the photo at MainScreen.selectedPhotoPath into Dimensions.mainBitmap and, on success,
 * opens CheckContourActivity. The background step decodes at full resolution, updates the bitmap
 * scale and launches ContourFinderTask in parallel, so the contour search may still be running
 * when the activity starts. On failure it shows an error toast and restores the welcome screen if
 * no pages exist. The gallery progress shown in onPreExecute is hidden in either case.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

class ImageLoadTask extends AsyncTask<Void, Void, Void> {
    private boolean failed;

    @Override
    protected Void doInBackground(Void... params) {
        // Initial loading of Dimensions.mainBitmap
        // & setting up of other params

        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;

        Log.e("TEST", "pathForLoadImage: " + MainScreen.selectedPhotoPath);

        try {
            Dimensions.mainBitmap = BitmapFactory.decodeFile(MainScreen.selectedPhotoPath, EditModeView.bitmapOptions);
        }
        catch(RuntimeException e) {
            Dimensions.mainBitmap = null;
            failed = true;
        }

        // A null decode result without an exception also counts as failure.
        if (Dimensions.mainBitmap != null)
        {
            Dimensions.updateBitmapScale();
            // Runs on the thread pool so corner detection overlaps the switch to the next
            // activity; ContourFinderTask.finished reports when it is done.
            new ContourFinderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else {
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (failed) {
            Toast errorToast;
            errorToast = Toast.makeText(MainScreen.galleryView.getContext(), "Error 5. Failed to load image!", Toast.LENGTH_LONG);
            errorToast.setGravity(Gravity.CENTER, 0, 0);
            errorToast.show();

            // The welcome view is shown again, with a pending save flagged, only when it is hidden
            // and the page list is empty.
            if (GalleryView.helloScreenView.getVisibility() == View.INVISIBLE && GalleryView.pageCount == 0) { // page list is empty
                GalleryView.helloScreenView.setVisibility(View.VISIBLE);
                MainScreen.pendingSave = true;
            }
        } else {
            CheckContourActivity.restartPending = true;
            MainScreen.currentActivity.startActivity(new Intent(MainScreen.currentActivity, CheckContourActivity.class));
        }

        GalleryView.hideProgress();
    }

    @Override
    protected void onPreExecute() {
        GalleryView.showProgress();
        failed = false;
    }
}
