/*
 * Writes the edited main bitmap to the current path on a background thread, then dismisses the
 * shared progress dialog and finishes the activity. It updates no page or gallery entry.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;

class SaveTask2 extends AsyncTask<Void, Void, Void> {
    final PhotoEditorActivity pea;

    SaveTask2(PhotoEditorActivity a){
        pea = a;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CameraImageUtils.writeImageToStorage(Dimensions.mainBitmap, PhotoEditorActivity.currentPath);
        return null;
    }

    protected void onPostExecute(Void result) {
        PhotoEditorActivity.progressDialog.dismiss();
        pea.finishActivity();
    }
}
