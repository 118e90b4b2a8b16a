package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

// Scale Fullscreen Image
class LoadBitmapTask extends AsyncTask<Integer, Integer, Integer> {
    final EditModeView view;

    LoadBitmapTask(EditModeView view) {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Integer doInBackground(Integer... params) {

        try {
            if (!EditModeView.ocrInProgress) {
                int currentPage = GalleryView.currentPage;
                // bitmapOptions is a shared static, so both fields are reset before every decode;
                // sample size 1 means no subsampling.
                EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                EditModeView.bitmapOptions.inSampleSize = 1;
                Dimensions.mainBitmap = BitmapFactory.decodeFile(GalleryView.pageList.get(GalleryView.currentPage).getPath(), EditModeView.bitmapOptions);

                // With scaleToScreen, downscale only when updateScaleFactors sets scaleChanged;
                // otherwise always downscale.
                if (Dimensions.scaleToScreen) {
                    Dimensions.updateScaleFactors(true, Dimensions.mainBitmap);
                    if (Dimensions.scaleChanged) {
                        Log.d("TAG", "downscalingFactorPager = " + String.valueOf(MainScreen.downscaleFactor));
                        Dimensions.mainBitmap = Dimensions.scaleBitmap(Dimensions.mainBitmap, MainScreen.downscaleFactor);
                    }
                } else
                    Dimensions.mainBitmap = Dimensions.scaleBitmap(Dimensions.mainBitmap, MainScreen.downscaleFactor);




            }
            // Success returns 0; any exception returns 1 so onDecodeDone can tell them apart.
            return 0;
        } catch (Exception e) {
            Log.e("TAG", "Failed to load page bitmap", e);
            return 1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        onDecodeDone(result);
    }

    /**
     * Runs on the UI thread and marks the image ready unless loading failed.
     */
    void onDecodeDone(Integer scalingResult) {
        if (scalingResult != 1) {
            switch (scalingResult) {
                case 0:
                    break;
                default:
                    break;
            }
            view.imageReady = true;
        } else {

        }
    }

}
