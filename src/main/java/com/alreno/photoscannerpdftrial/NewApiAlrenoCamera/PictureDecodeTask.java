/*
 * Turns captured image bytes into a small thumbnail on the batch button. onPreExecute copies the
 * saved corner points on the UI thread. doInBackground decodes, rotates, perspective-crops and
 * filters the image, and onPostExecute shows the result.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.BitmapSaver;

class  PictureDecodeTask extends AsyncTask<byte[], Void, Void> {
    final NewApiAlrenoCameraActivity activity;
    Vec2[] cropBoxes;
    Bitmap bitmap;

    PictureDecodeTask(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
        cropBoxes = new Vec2[4];
        bitmap = null;
    }

    protected Void decodeAndRotate(byte[]... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth per side, so 4000×3000 becomes 500×375, which keeps the thumbnail
        // cheap.
        options.inSampleSize = 8;
        bitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length, options);
        // Landscape results are turned 90 degrees to portrait like the overlay view, so 500×375
        // becomes 375×500.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }
        // cropBoxes[0] is checked because the flags are read again here, and the corners exist
        // only if onPreExecute saw both flags set.
        if (NewApiAlrenoCameraActivity.ready && NewApiAlrenoCameraActivity.contourDetected
                && cropBoxes[0] != null) {
            // The corners are in overlay view pixels. Scaling by bitmap size over view size moves
            // them into bitmap pixels, e.g. 375 / 1080 ≈ 0.35 across.
            float scaleX = ((float) bitmap.getWidth()) / NewApiAlrenoCameraActivity.contourView.getWidth();
            float scaleY = ((float) bitmap.getHeight()) / NewApiAlrenoCameraActivity.contourView.getHeight();
            for (int i2 = 0; i2 < 4; i2++) {
                cropBoxes[i2].scaleXY(scaleX, scaleY);
            }
            bitmap = PerspectiveCorrector.correctPerspective(bitmap, cropBoxes, bitmap.getWidth(), bitmap.getHeight());
        }
        BitmapSaver.applyFilter(MainScreen.autoFilterMode, bitmap);
        return null;
    }

    protected void showBitmap(Void result) {
        if (activity.batchModeButton.getVisibility() == View.INVISIBLE) {
            activity.batchModeButton.setVisibility(View.VISIBLE);
        }
        activity.batchModeButton.setImageBitmap(bitmap);
    }

    @Override
    protected Void doInBackground(byte[]... params) {
        return decodeAndRotate(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showBitmap(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (NewApiAlrenoCameraActivity.ready && NewApiAlrenoCameraActivity.contourDetected) {
            for (int i = 0; i < 4; i++) {
                // Fresh Vec2 objects are made so the later scaleXY calls change this task's
                // copies, not the activity's saved points.
                cropBoxes[i] = new Vec2(activity.savedCornerPoints[i]);
            }
        }
    }
}
