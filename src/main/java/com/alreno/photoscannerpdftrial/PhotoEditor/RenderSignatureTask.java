/*
 * Burns the placed signature into the full-size photo off the UI thread. The shared progress
 * dialog shows while it runs, and completion is reported to the editor's listener afterwards.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class RenderSignatureTask extends AsyncTask<Void,Void,Void> {

    final SignatureEditor owner;

    RenderSignatureTask(SignatureEditor owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }

    //we render signature in background
    @Override
    protected Void doInBackground(Void... params) {
        owner.renderSignature();

        // The preview raster is dropped once the strokes are drawn into mainBitmap; a new
        // placement rebuilds it in prepareBitmap().
        owner.signBitmap = null;
        Dimensions.updateBitmapScale();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        owner.callback.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();
    }
}
