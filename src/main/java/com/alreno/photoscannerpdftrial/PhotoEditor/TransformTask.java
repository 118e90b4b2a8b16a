package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;

class TransformTask extends AsyncTask<Void, Void, Void> {

    final PerspectiveController owner; // used as a gateway to the PerspectiveController

    TransformTask(PerspectiveController owner_){
        owner = owner_;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Maps view-image coordinates to full-resolution pixels. For example, a mainBitmap width
        // of 4000 with a fittedWidth of 1000 gives scaleX 4.
        float scaleX = (float) Dimensions.mainBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
        float scaleY = (float) Dimensions.mainBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;

        // The controller's corners are changed in place. The viewport offset is removed, then each
        // corner is scaled, so afterwards they are in mainBitmap pixels rather than view
        // coordinates.
        for(int i=0; i<owner.corners.length; i++) {
            owner.corners[i].subtract(PhotoEditorView.photoContour.transform.origin);
            owner.corners[i].scaleXY(scaleX, scaleY);
        }

        Bitmap result = PerspectiveCorrector.correctPerspective(
                Dimensions.mainBitmap, owner.corners, Dimensions.mainBitmap.getWidth(), Dimensions.mainBitmap.getHeight()
        );
        // mainBitmap is replaced before updateBitmapScale so the scaled copy is built from the
        // corrected image.
        Dimensions.mainBitmap = result;
        Dimensions.updateBitmapScale();

        return null;
    }

    // this does happen on the UI thread, so now it IS SAFE to mess with the view...
    @Override
    protected void onPostExecute(Void res) {
        owner.listener.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }

}
