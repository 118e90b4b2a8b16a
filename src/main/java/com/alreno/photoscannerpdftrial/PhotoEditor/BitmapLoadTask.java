/*
 * Decodes the selected image file on a background thread while the shared progress dialog is
 * shown. Afterwards it enters and starts the activity's current tool and passes the bitmap and
 * path to that tool's perspective crop overlay.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.EditModeView;

class BitmapLoadTask extends AsyncTask<Void, Void, Void> {
    Bitmap bitmap;
    final PhotoEditorActivity pea;

    BitmapLoadTask(PhotoEditorActivity a){
        pea = a;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // These settings change the shared EditModeView options object, not a local copy. A sample
        // size of 4 divides each side by 4, so a 4000x3000 file decodes to 1000x750.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 4;
        bitmap = BitmapFactory.decodeFile(pea.selectedPath, EditModeView.bitmapOptions);
        return null;
    }

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.progressDialog.show();
    }

    protected void onPostExecute(Void result) {
        PhotoEditorActivity.progressDialog.dismiss();
        pea.enterTool(pea.currentTool);
        pea.currentTool.start(pea.photoView);
        ((PerspectiveCropOverlay)pea.photoView.currentTool.handler).setBitmap(bitmap, pea.selectedPath);
    }
}
