/*
 * Rotates the shared Dimensions.mainBitmap by the contour's rotationAngle on a worker thread. A
 * progress dialog shows while it runs, and the listener is told with 1 once the UI thread regains
 * control.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class BitmapRotateTask extends AsyncTask<Void, Void, Void> {
    final ContourControls owner;

    BitmapRotateTask(ContourControls owner) {
        super();
        this.owner = owner;
    }

    //region AsyncTask
    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Matrix m = new Matrix();
        m.setRotate(owner.contour.rotationAngle);
        // Given a rotation matrix, createBitmap sizes the result to the rotated image's bounding
        // box; false skips filtering.
        Dimensions.mainBitmap = Bitmap.createBitmap(Dimensions.mainBitmap, 0, 0, Dimensions.mainBitmap.getWidth(), Dimensions.mainBitmap.getHeight(), m, false);
        Dimensions.updateBitmapScale();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        owner.listener.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();
    }
    //endregion
}
