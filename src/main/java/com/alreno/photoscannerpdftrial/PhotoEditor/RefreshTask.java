/*
 * Redraws and commits the paint tool's pending strokes on a background thread, with the shared
 * progress dialog shown meanwhile. Afterwards it marks the editor applied and invalidates the view
 * so the committed result is drawn.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class RefreshTask extends AsyncTask<Void, Void, Void> {

    final PaintTool editor; // joins the PaintTool class to this Task...

    boolean failed;

    RefreshTask(PaintTool editor_){ editor = editor_; }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            editor.drawStrokes();
            editor.commitStrokes();
        }
        catch (Exception e) {
            e.printStackTrace();
            failed = true;
            // Here updateBitmapScale runs only when drawing or committing throws.
            Dimensions.updateBitmapScale();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        // applied becomes true after every run, including a failed one.
        if(!editor.applied) editor.applied = true;
        PhotoEditorActivity.progressDialog.dismiss();
        if (failed) SingleToast.show(PhotoEditorView.instance.getContext(), "Printing Error", Toast.LENGTH_SHORT);
        PhotoEditorView.instance.invalidate();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Unlike PrintTask, this does not set PhotoEditorActivity.busy.
        PhotoEditorActivity.progressDialog.show();
        failed = false;
    }

}
