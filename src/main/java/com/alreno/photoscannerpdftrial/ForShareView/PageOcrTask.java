package com.alreno.photoscannerpdftrial.ForShareView;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.alreno.photoscannerpdftrial.Utils.CompletionType;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.alreno.photoscannerpdftrial.Utils.ScanMode;

/**
 * Finds the text regions, recognises them in parallel and collects the text into
 * OcrRegionManager.recognizedText. Progress -1 means the regions are known and can be drawn.
 */
class PageOcrTask extends AsyncTask<Bitmap, Integer, Void> {
    final OcrManager owner;

    PageOcrTask(OcrManager owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        owner.ocrDone = true;
        owner.ocrRunning = true;
        owner.cancelled = false;
        owner.ocrEngine = null;
        OcrRegionManager.ocrMode = ScanMode.ONE_PAGE_FROM_MM;
        // Reset so text from an earlier page is not carried over.
        OcrRegionManager.recognizedText = "";
        if (owner.progressBar != null) {
            owner.progressBar.setProgress(0);
            owner.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Void doInBackground(Bitmap... params) {
        OcrRegionManager engine = new OcrRegionManager();
        engine.setProgressListener(new PageOcrProgressListener(this));
        try {
            engine.detectRegions(params[0]);
        } catch (RuntimeException e) {
            // No language data for the chosen language (or no engine): ends as interrupted.
            Log.e("TEST", "OCR could not start: " + e.getMessage());
            owner.cancelled = true;
            return null;
        }
        owner.ocrEngine = engine;
        // A cancel during region detection could not reach the engine yet.
        if (owner.cancelled) engine.stopOcr();
        publishProgress(-1);
        engine.startOcr(params[0]);
        engine.monitorProgress();
        engine.collectText();
        engine.finishOcr();
        Log.e("TEST", "END OF page OCR");
        return null;
    }

    final void reportProgress(int percent) {
        publishProgress(percent);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values[0] < 0) {
            // Region boxes go from bitmap pixels to the view's fitted image once.
            owner.ocrEngine.scaleRegions(owner.view.contour.fittedWidth, owner.view.contour.fittedHeight,
                    owner.view.contour.transform.origin);
            owner.view.showOcr = true;
        } else if (owner.progressBar != null) {
            owner.progressBar.setProgress(values[0]);
        }
        owner.view.invalidate();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (owner.progressBar != null) owner.progressBar.setVisibility(View.INVISIBLE);
        if (owner.cancelDialog != null && owner.cancelDialog.isShowing()) owner.cancelDialog.dismiss();
        owner.ocrRunning = false;
        owner.ocrDone = false;
        if (owner.listener != null)
            owner.listener.onCompleted(owner.cancelled ? CompletionType.WITH_INTERRUPTION : CompletionType.NORMALLY);
    }
}
