/*
 * Crops Dimensions.mainBitmap to the rect-mode selection of its owning CropEditor, off the UI
 * thread. onPreExecute marks the activity busy and shows the progress dialog. The background step
 * converts the owner's corners in place to main-bitmap pixels, replaces mainBitmap with the
 * cropped region and calls Dimensions.updateBitmapScale. onPostExecute reports 1 to the owner's
 * callback and dismisses the dialog.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class CropTask extends AsyncTask<Void, Void, Void> {

    final CropEditor owner;

    CropTask(CropEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }

    protected Void cropInBackground(Void... params) {
        // Ratio of full bitmap to fitted view size. A 4000 px wide bitmap fitted into 1000 px
        // gives mx = 4, so a corner at view x 150 with origin x 50 becomes (150 − 50) × 4 = 400.
        float mx = (float) Dimensions.mainBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
        float my = (float) Dimensions.mainBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;

        // Convert the corners from view to bitmap coordinates
        for (int i = 0; i < owner.corners.length; ++i) {
            owner.corners[i].subtract(PhotoEditorView.photoContour.transform.origin);
            owner.corners[i].scaleXY(mx, my);
        }

        // Corner 0 is taken as the top-left. The width comes from corners 0 and 1 and the height
        // from corners 0 and 2, each truncated to int.
        Dimensions.mainBitmap = Bitmap.createBitmap(
                Dimensions.mainBitmap,
                (int) owner.corners[0].x,
                (int) owner.corners[0].y,
                (int) Math.abs(owner.corners[1].x - owner.corners[0].x),
                (int) Math.abs(owner.corners[2].y - owner.corners[0].y)
        );

        Dimensions.updateBitmapScale();

        return null;
    }

    protected void onCropFinished(Void result) {
        owner.callback.onApplyFinished(1);

        // Done with modification
        PhotoEditorActivity.progressDialog.dismiss();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return cropInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onCropFinished(result);
    }
}
