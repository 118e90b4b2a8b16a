/*
 * Bakes the lighting filter into the full-size bitmap off the UI thread. It sets the activity's
 * busy flag and shows the progress dialog first, then filters the bitmap and calls
 * Dimensions.updateBitmapScale, and finally reports to the tool's listener and dismisses the
 * dialog.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class LightingApplyTask extends AsyncTask<Void, Void, Void> {
    final LightingTool tool;
    LightingApplyTask(LightingTool tool) {
        this.tool = tool;
    }

    @Override
    protected void onPreExecute() {
        PhotoEditorActivity.busy = true;
        PhotoEditorActivity.progressDialog.show();
    }
    @Override
    protected Void doInBackground(Void... voids) {
        Canvas canvas = new Canvas(Dimensions.mainBitmap);
        // Drawing mainBitmap onto a canvas backed by itself sends every pixel through the
        // ColorMatrix filter in place.
        canvas.drawBitmap(Dimensions.mainBitmap, 0, 0, tool.paint);
        Dimensions.updateBitmapScale();
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        tool.listener.onApplyFinished(1);
        PhotoEditorActivity.progressDialog.dismiss();
    }
}
