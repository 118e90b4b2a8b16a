/*
 * Commits the panel's filter. It sets the activity busy and shows the dialog, then in the
 * background applies the filter to the main bitmap and refreshes the scaled bitmap. Afterwards it
 * reports to the panel's listener and dismisses the dialog.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.BitmapSaver;

class FilterResetTask extends AsyncTask<Void, Void, Void> {
    final FilterPanel panel;
    FilterResetTask(FilterPanel panel) { super(); this.panel = panel; }
    @Override protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }
    @Override protected Void doInBackground(Void... params) {
        BitmapSaver.applyFilter(panel.currentFilter, Dimensions.mainBitmap);
        Dimensions.updateBitmapScale();
        return null;
    }
    @Override protected void onPostExecute(Void param) {
        panel.listener.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();
    }
}
