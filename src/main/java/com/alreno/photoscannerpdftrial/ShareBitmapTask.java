/*
 * Decodes one saved page image off the UI thread into the shared Dimensions.mainBitmap. Then, on
 * the UI thread, it hides the share progress bar and shares that bitmap as a JPG under the current
 * document name.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.tasks.JpgShareLauncher;

class ShareBitmapTask extends AsyncTask {
    final ActivityItemTouchListener touchListener;
    String path;

    ShareBitmapTask(ActivityItemTouchListener aActivityItemTouchListener) {
        this.touchListener = aActivityItemTouchListener;
    }

    protected Void decodeImage(String... params) {
        this.path = params[0];
        // The shared EditModeView.bitmapOptions are overwritten for full-size ARGB_8888 decoding.
        // decodeFile returns null when the file cannot be decoded.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
        Dimensions.mainBitmap = BitmapFactory.decodeFile(this.path, EditModeView.bitmapOptions);
        return null;
    }

    protected void shareResult(Void result) {
        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);
        JpgShareLauncher.shareJpg(Dimensions.mainBitmap, MainScreen.editModeView.documentName);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The cast holds because the caller passes a String[] as the params array.
        return decodeImage((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        shareResult((Void) o);
    }
}
