/*
 * Bakes the paint tool's strokes into the bitmap off the UI thread. onPreExecute marks the
 * activity busy and shows the shared progress dialog. doInBackground draws all strokes, clears
 * them and rescales, and onPostExecute dismisses the dialog, toasts on failure and notifies
 * editor.listener.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class PrintTask extends AsyncTask<Void, Void, Void> {

    final PaintTool editor; // joins the PaintTool class to this Task...

    boolean failed;

    PrintTask(PaintTool editor_){ editor = editor_; }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            editor.drawAllStrokesToBitmap();
            editor.clearAll();
            // An exception at any step skips the remaining steps and sets failed for
            // onPostExecute.
            Dimensions.updateBitmapScale();
        }
        catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        PhotoEditorActivity.progressDialog.dismiss();
        if (failed) SingleToast.show(PhotoEditorView.instance.getContext(), "Printing Error", Toast.LENGTH_SHORT);
        // onApplyFinished(1) is reported whether or not the work failed.
        editor.listener.onApplyFinished(1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        failed = false;
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }

}
