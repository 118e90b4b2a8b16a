/*
 * Previews a filter off the UI thread. It marks the panel as applying and shows the shared dialog
 * if it is not already up. Then it refreshes the scaled bitmap and applies the panel's current
 * filter to it unless that is ORIGINAL, and finally clears the flag and redraws the view.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.BitmapSaver;

class FilterApplyTask extends AsyncTask<Void, Void, Void> {
    boolean wasShowing;
    final FilterPanel panel;
    FilterApplyTask(FilterPanel panel) { super(); this.panel = panel; }
    @Override protected void onPreExecute() {
        panel.applying = true;
        // Remembers whether the dialog was already showing, so onPostExecute dismisses only a
        // dialog this task opened.
        wasShowing = PhotoEditorActivity.progressDialog.isShowing();
        if(!wasShowing) PhotoEditorActivity.progressDialog.show();
    }
    @Override protected Void doInBackground(Void... params) {
        Dimensions.updateBitmapScale();
        if (panel.currentFilter != FilterType.ORIGINAL)
            BitmapSaver.applyFilter(panel.currentFilter, Dimensions.scaledBitmap);
        return null;
    }
    @Override protected void onPostExecute(Void param) {
        panel.applying = false;
        if(!wasShowing) PhotoEditorActivity.progressDialog.dismiss();
        PhotoEditorView.instance.invalidate();
    }
}
