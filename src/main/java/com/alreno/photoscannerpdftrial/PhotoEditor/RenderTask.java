/*
 * Flattens the paint tool's strokes in the background. It shows the dialog and calls the owner's
 * renderStrokesToBitmap and then saveStrokeGroup; on any exception it logs, marks failure and
 * refreshes the bitmap scale. Afterwards it marks pending edits, dismisses the dialog, toasts on
 * failure and redraws the view.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class RenderTask extends AsyncTask<Void, Void, Void> {
    boolean failed;
    final PaintEditorTool owner;
    RenderTask(PaintEditorTool owner) { super(); this.owner = owner; }
    @Override protected void onPreExecute() {
        super.onPreExecute();
        PhotoEditorActivity.progressDialog.show();
        failed = false;
    }
    @Override protected Void doInBackground(Void... params) {
        try {
            owner.renderStrokesToBitmap();
            owner.saveStrokeGroup();
        }
        catch (Exception e) {
            e.printStackTrace();
            failed = true;
            Dimensions.updateBitmapScale();
        }
        return null;
    }
    @Override protected void onPostExecute(Void param) {
        // hasPendingEdits ends up true after every run, whether or not it failed.
        if (!owner.hasPendingEdits)
            owner.hasPendingEdits = true;
        PhotoEditorActivity.progressDialog.dismiss();
        if (failed)
            SingleToast.show(PhotoEditorView.instance.getContext(), "Printing Error", Toast.LENGTH_SHORT);
        PhotoEditorView.instance.invalidate();
    }
}
