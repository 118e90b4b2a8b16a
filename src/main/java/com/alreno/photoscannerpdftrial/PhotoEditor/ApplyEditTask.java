/*
 * Commits the overlay off the UI thread. onPreExecute marks the activity busy and shows the
 * progress dialog, doInBackground draws the overlay into the full bitmap through runEdit, and
 * onPostExecute reports code 1 to the listener and dismisses the dialog.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

@SuppressWarnings("ALL")
class ApplyEditTask extends AsyncTask<Void, Void, Void> {
    final PerspectiveCropOverlay editor;
    ApplyEditTask(PerspectiveCropOverlay editor) {this.editor = editor;}


    protected Void runEdit(Void... voids) {
        editor.renderWarpedBitmap();
        // The overlay bitmap is dropped after rendering, so setBitmap must supply a new one before
        // the overlay is drawn again.
        editor.bitmap = null;
        Dimensions.updateBitmapScale();
        return null;
    }

    protected void onEditFinished(Void result) {
        editor.listener.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();

    }


    @Override
    protected Void doInBackground(Void... voids) {
        return runEdit(voids);
    }


    @Override
    protected void onPostExecute(Void integer) {
        onEditFinished(integer);
    }
    

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }
}
