/*
 * Chooses the bitmap for OCR, then starts recognition. In the background it picks mainBitmap when
 * no erase, enhance, black-and-white or colour edit has been applied and editedBitmap otherwise,
 * records its size and sets ocrStarted. On the UI thread it switches the edit view into OCR mode,
 * runs OcrTask, and starts a VisibilityPoller thread.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;
import android.os.Handler;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class PrepareBitmapTask extends AsyncTask<Void, Void, Void> {
    final EditModeView view;

    PrepareBitmapTask(EditModeView view) {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // This first assignment is always replaced by the if/else below.
        view.ocrBitmap = Dimensions.editedBitmap;

        if (!EditModeView.editView.eraseApplied && !EditModeView.editView.enhanceApplied
                && !EditModeView.editView.bwApplied && !EditModeView.editView.colorApplied)
            view.ocrBitmap = Dimensions.mainBitmap;
        else
            view.ocrBitmap = Dimensions.editedBitmap;

        EditModeView.ocrBitmapHeight = view.ocrBitmap.getHeight();
        EditModeView.ocrBitmapWidth = view.ocrBitmap.getWidth();
        view.ocrStarted = true;

        return null;
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPostExecute(Void result) {
        startRecognition(result);
    }

    void startRecognition(Void result) {
        EditModeView.editView.regionSelection = false;
        EditModeView.editView.ocrRunning = true;
        view.ocrTask = new OcrTask(view);
        view.ocrTask.execute();

        // The Handler is created here on the UI thread, so each PollTick the poller posts through
        // it runs on that thread.
        final Handler handler = new Handler();
        Thread t = new Thread(new VisibilityPoller(this, handler));
        t.start();
    }
}
