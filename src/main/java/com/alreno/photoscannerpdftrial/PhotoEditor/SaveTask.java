/*
 * Commits the paint tool's history. It marks the activity busy and shows the dialog, then in the
 * background renders the history into the bitmap, clears the owner's strokes and refreshes the
 * scaled bitmap. When done it dismisses the dialog, toasts on failure and reports to the owner's
 * listener either way.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class SaveTask extends AsyncTask<Void, Void, Void> {
    boolean failed;
    final PaintEditorTool owner;
    SaveTask(PaintEditorTool owner) { super(); this.owner = owner; }
    @Override protected void onPreExecute() {
        super.onPreExecute();
        failed = false;
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }
    @Override protected Void doInBackground(Void... params) {
        try {
            owner.renderHistoryToBitmap();
            owner.clearAll();
            // Skipped when rendering or clearing throws, so after a failure the scaled bitmap is
            // not refreshed.
            Dimensions.updateBitmapScale();
        }
        catch (Exception e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }
    @Override protected void onPostExecute(Void param) {
        PhotoEditorActivity.progressDialog.dismiss();
        if (failed) SingleToast.show(PhotoEditorView.instance.getContext(), "Printing Error", Toast.LENGTH_SHORT);
        owner.listener.onApplyFinished(1);
    }
}
