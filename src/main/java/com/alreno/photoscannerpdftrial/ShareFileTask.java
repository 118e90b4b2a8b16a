/*
 * Decodes one saved page image off the UI thread into the shared Dimensions.mainBitmap. Then, on
 * the UI thread, it hides the share progress bar and exports a PDF from that bitmap and the page
 * path under the current document name.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.tasks.PdfExporter;

class ShareFileTask extends AsyncTask {
    final ActivityItemTouchListener touchListener;
    String path;

    ShareFileTask(ActivityItemTouchListener aActivityItemTouchListener) {
        this.touchListener = aActivityItemTouchListener;
    }

    protected Void decodeImage(String... paths) {
        this.path = paths[0];
        // These lines overwrite the shared EditModeView.bitmapOptions for full-size ARGB_8888
        // decoding. decodeFile yields null if the file cannot be decoded.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
        Dimensions.mainBitmap = BitmapFactory.decodeFile(this.path, EditModeView.bitmapOptions);
        return null;
    }

    protected void shareResult(Void aVoid) {
        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);
        // path was set in decodeImage, so exportPdf gets the same file that was just decoded.
        PdfExporter.exportPdf(MainScreen.editModeView.documentName, this.path, Dimensions.mainBitmap);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return decodeImage((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        shareResult((Void) o);
    }
}
