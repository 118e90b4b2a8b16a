/*
 * Runs the OCR steps on OcrManager's bitmap in the background and reports the outcome on the UI
 * thread. onPreExecute resets the shared static text and mode. onPostExecute closes any open
 * dialogs, calls the completion listener and clears processing.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.os.AsyncTask;
import android.util.Log;

class OcrRecognitionTask extends AsyncTask<Void, Void, Void> {
    final OcrManager owner;

    OcrRecognitionTask(OcrManager owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        owner.recognizer = new OcrRegionManager();
        owner.recognizer.setProgressListener(new OcrProgressListener(this));

        // Regions are detected before recognition starts on the same bitmap, and finishOcr runs
        // last, after the text is collected.
        owner.recognizer.detectRegions(owner.bitmap);
        owner.recognizer.startOcr(owner.bitmap);
        owner.recognizer.monitorProgress();
        owner.recognizer.collectText();

        if (OcrRegionManager.recognizedText == null) Log.e("Text Recogn NULL", "Text Recogn NULL");
        owner.recognizer.finishOcr();

        Log.e("RECOGN", "END OF doInBackground");
        return null;
    }

    /**
     * Called from onPostExecute, not as an AsyncTask cancel hook. In the cancel case
     * StartOcrListener has already dismissed the progress dialog.
     */
    void onRecognitionCancelled() {
        Log.e("CANCEL OCR", "I am in OnCancelled method !");
        if (owner.saveDialog != null && owner.saveDialog.isShowing()) owner.saveDialog.cancel();
        if (owner.cancelDialog != null && owner.cancelDialog.isShowing()) owner.cancelDialog.cancel();
        owner.completionListener.onCompleted(CompletionType.WITH_INTERRUPTION);
    }

    @Override
    protected void onPostExecute(Void result) {
        // readyToShow is still true only if the progress dialog was shown and the user did not
        // confirm cancel. Otherwise the result counts as WITH_INTERRUPTION, including a run that
        // never reported 30.
        if (owner.readyToShow) {
            owner.readyToShow = false;
            if (owner.progressAlert != null && owner.progressAlert.isShowing())
                owner.progressAlert.cancel();
            if (owner.saveDialog != null && owner.saveDialog.isShowing()) owner.saveDialog.cancel();
            if (owner.cancelDialog != null && owner.cancelDialog.isShowing())
                owner.cancelDialog.cancel();
            owner.completionListener.onCompleted(CompletionType.NORMALLY);
        } else {
            onRecognitionCancelled();
        }
        owner.processing = false;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        owner.readyToShow = false;
        OcrRegionManager.ocrMode = ScanMode.ONE_PAGE_FROM_MM;
        OcrRegionManager.recognizedText = "";
    }

}
