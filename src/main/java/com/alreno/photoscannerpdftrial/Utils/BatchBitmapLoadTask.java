/*
 * Decodes one image file at full resolution into an OcrManager's bitmap on a background thread.
 * onPreExecute shows the manager's spinner. On success, onPostExecute flags the manager as
 * processing and pending display, then starts OCR. On failure, it hides the gallery progress and
 * shows an error toast.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.GalleryView;

class BatchBitmapLoadTask extends AsyncTask<String, Void, Void> {
    boolean loadFailed;
    final OcrManager owner;

    BatchBitmapLoadTask(OcrManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(String... bitmapPath) {
        // The options are a shared static that ImageLoadTask also sets; sample size 1 keeps the
        // image unscaled.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;

        try {
            owner.bitmap = BitmapFactory.decodeFile(bitmapPath[0], EditModeView.bitmapOptions);
            loadFailed = owner.bitmap == null;
        } catch (Exception e) {
            loadFailed = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!loadFailed) {
            owner.pendingDisplay = true;
            owner.processing = true;
            owner.startOcr();
        } else {
            GalleryView.hideProgress();
            SingleToast.show(owner.context, "Error of loading Bitmap (BatchOCR_Manager)", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onPreExecute() {
        owner.showLoadingDialog();
        loadFailed = false;
    }
}
