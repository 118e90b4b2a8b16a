/*
 * Decodes the current gallery page into the shared mainBitmap on a background thread, scales it,
 * then refreshes the edit view's preview and sets imageReady. A loading progress dialog is shown
 * in onPreExecute and dismissed in onScaleDone, so it covers the whole decode and scale.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

class DecodeEditImageTask extends AsyncTask<Void, Void, Void> {
    final EditModeView view;

    DecodeEditImageTask(EditModeView view) {
        this.view = view;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Because bitmapOptions is static and shared with other decode tasks, both fields are set
        // again here; a sample size of 1 keeps the full resolution.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
        // The page comes from pageList at index currentPage; decodeFile returns null for an
        // undecodable file.
        Dimensions.mainBitmap = BitmapFactory.decodeFile(GalleryView.pageList.get(GalleryView.currentPage).getPath(), EditModeView.bitmapOptions);

        // Under scaleToScreen the scale factors are recomputed from the new bitmap first, and
        // scaling happens only if they changed; without it the bitmap is always scaled by
        // downscaleFactor.
        if (Dimensions.scaleToScreen) {
            Dimensions.updateScaleFactors(true, Dimensions.mainBitmap);
            if (Dimensions.scaleChanged) {
                Log.d("TAG", "downscalingFactorPager = " + String.valueOf(MainScreen.downscaleFactor));
                Dimensions.mainBitmap = Dimensions.scaleBitmap(Dimensions.mainBitmap, MainScreen.downscaleFactor);
            }
        } else
            Dimensions.mainBitmap = Dimensions.scaleBitmap(Dimensions.mainBitmap, MainScreen.downscaleFactor);


        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onScaleDone(result);
    }

    void onScaleDone(Void result) {
        view.previewPanel.refreshImage();
        // imageReady becomes true only after the preview has been refreshed with the new bitmap.
        view.imageReady = true;
        EditModeView.progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        EditModeView.progressDialog.setMessage(view.getContext().getString(R.string.progressDialogLoading));
        EditModeView.progressDialog.show();
    }
}
