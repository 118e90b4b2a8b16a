/*
 * Resamples the whole photo in the background so its proportions follow the perspective editor's
 * chosen aspect ratio, then reports completion to the editor's listener and closes the progress
 * dialog.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class ScaleImageTask extends AsyncTask<Void,Void,Void> {

    final PerspectiveEditor The;

    ScaleImageTask(PerspectiveEditor The) {
        super();
        this.The = The;
    }

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }

    //we scale bitmap in background
    @Override
    protected Void doInBackground(Void... params) {
        // The corner quad's width over height is divided by aspectRatio and square-rooted, so
        // width grows by the factor and height shrinks by it. For example, a 400 by 200 quad with
        // aspectRatio 1 gives 1.414, turning a 1000 by 1000 bitmap into 1414 by 707, about the
        // same area.
        float ratio = (Math.abs(The.corners[1].x - The.corners[0].x) / Math.abs(The.corners[3].y - The.corners[0].y)) / The.aspectRatio;
        ratio = (float) Math.sqrt(ratio);

        Dimensions.mainBitmap = Bitmap.createScaledBitmap(Dimensions.mainBitmap, (int) (Dimensions.mainBitmap.getWidth() * ratio), (int) (1.0f / ratio * Dimensions.mainBitmap.getHeight()), false);
        Dimensions.updateBitmapScale();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        The.listener.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();
    }

}
