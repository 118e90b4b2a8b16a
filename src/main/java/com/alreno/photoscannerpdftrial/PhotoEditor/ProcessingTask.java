/*
 * Bakes the sign text into the image off the UI thread, then updates the bitmap scale. Beforehand
 * it sets the busy flag and shows the progress dialog. Afterwards it reports result 1 to the
 * editor's listener and dismisses the dialog.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class ProcessingTask extends AsyncTask<Void, Void, Void> {
    final TextSignEditor te;

    ProcessingTask(TextSignEditor te){
        this.te = te;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        te.drawTextToBitmap();
        Dimensions.updateBitmapScale();
        return null;
    }

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }

    protected void onPostExecute(Void result){
        te.listener.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();
    }
}
