/*
 * Runs one-page OCR over the edit view's ocrBitmap in the background, then either delivers the
 * recognized text or tears down the OCR state on the UI thread. onPreExecute shows the progress
 * view and clears the shared recognizedText. doInBackground drives an OcrRegionManager through
 * detect, start, monitor, collect and finish, in that order. The ocrCompleted flag, reset here and
 * set by PollTick once progress reaches 30, decides in onOcrFinished whether the result is used or
 * onOcrCancelled runs. Trial users spend one stored credit per shared result, and the full version
 * opens the text editor.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.alreno.photoscannerpdftrial.Utils.ScanMode;
import com.photomyne.albumscanner.R;

class OcrTask extends AsyncTask<Void, Void, Void> {
    final EditModeView view;

    OcrTask(EditModeView view) {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Both branches make the progress view visible, so the result does not depend on
        // sdCardMounted or on the edit view's visibility.
        if (GalleryView.sdCardMounted && EditModeView.editView.getVisibility() == View.INVISIBLE)
            EditModeView.ocrProgressView.setVisibility(View.VISIBLE);
        else
            EditModeView.ocrProgressView.setVisibility(View.VISIBLE);

        // Clearing ocrCompleted before the run means a true value left over from an earlier
        // session cannot make onOcrFinished treat this run as done.
        view.ocrCompleted = false;
        OcrRegionManager.ocrMode = ScanMode.ONE_PAGE;
        OcrRegionManager.recognizedText = "";
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A new manager is created for each run and kept on the view, where PollTick reads its
        // maximum progress.
        view.ocrManager = new OcrRegionManager();

        view.ocrManager.detectRegions(view.ocrBitmap);

        view.ocrManager.startOcr(view.ocrBitmap);

        view.ocrManager.monitorProgress();

        view.ocrManager.collectText();

        // Null text is only logged here; the full-version branch of onOcrFinished checks for null
        // before it opens the editor.
        if (OcrRegionManager.recognizedText == null) {
            Log.e("Text Recogn NULL", "Text Recogn NULL");
        }

        view.ocrManager.finishOcr();

        Log.e("RECOGN", "END OF doInBackground");
        return null;
    }



    /**
     * Used when onOcrFinished finds ocrCompleted false: it closes any open cancel or progress
     * dialog, hides the progress view and ends the OCR session.
     */
    void onOcrCancelled() {
        // remove the recognized regions and draw the bitmap normally
        view.clearRegions();
        Log.e("CANCEL OCR", "I am in OnCancelled method !");

        if (view.cancelDialog != null && view.cancelDialog.isShowing())
            view.cancelDialog.cancel();

        if (EditModeView.progressDialog != null)
            if (EditModeView.progressDialog.isShowing())
                EditModeView.progressDialog.dismiss();

        EditModeView.ocrProgressView.setVisibility(View.GONE);
        view.finishOcrSession();
    }

    /**
     * On success it clears regions and flags, then hands off the text: a trial user with at least
     * one credit spends it and gets a share chooser, zero credits shows a message, and the full
     * version opens EditOCRTextActivity.
     */
    void onOcrFinished(Void result) {
        if (view.ocrCompleted) {
            view.ocrCompleted = false;

            if (view.ocrWaitDialog != null && view.ocrWaitDialog.isShowing())
                view.ocrWaitDialog.cancel();

            EditModeView.ocrProgressView.setVisibility(View.GONE);

            if (EditModeView.ocrRegions != null)
                EditModeView.ocrRegions.clear();

            EditModeView.ocrRegionCount = 0;
            EditModeView.editView.ocrRunning = false;

            EditModeView.editView.invalidate();

            EditModeView.ocrInProgress = false;

            if (!MainScreen.fullVersion) {
                // each shared OCR result uses up one credit
                if (MainScreen.ocrCredits >= 1) {
                    // For example, 3 credits become 2 and are stored under OCRCredits; apply
                    // writes the change asynchronously.
                    MainScreen.ocrCredits--;

                    SharedPreferences.Editor ed = MainScreen.preferences.edit();
                    ed.putInt("OCRCredits", MainScreen.ocrCredits);
                    ed.apply();

                    Intent textIntent = new Intent();

                    textIntent.setAction(Intent.ACTION_SEND);
                    textIntent.setType("*/*");
                    textIntent.putExtra(Intent.EXTRA_TEXT,
                            OcrRegionManager.recognizedText);

                    MainScreen.sessionCount = 2;

                    MainScreen.currentActivity.startActivity(Intent.createChooser(textIntent,
                            view.getContext().getString(R.string.OCRSendText)));
                }else if (MainScreen.ocrCredits == 0){

                    // A negative credit count matches neither branch, so no text is shared and no
                    // message is shown.
                    view.showMessage(view.noCreditsMessage);

                }
            } else {
                if (OcrRegionManager.recognizedText != null) {
                    Intent textIntent = new Intent(view.getContext(),
                            EditOCRTextActivity.class);
                    view.getContext().startActivity(textIntent);
                }
            }

            // lastOcrTime is stamped on every completed run, whether or not text was delivered.
            view.lastOcrTime = System.currentTimeMillis();

            // With sdCardMounted true and stayInEditor false, the edit tools close, the layout is
            // restored, and the preview and edited bitmap are dropped.
            if (GalleryView.sdCardMounted && !view.stayInEditor) {
                view.hideEditTools();
                view.restoreLayout();

                if (Dimensions.previewImage.getVisibility() == View.VISIBLE)
                    Dimensions.previewImage.setVisibility(View.INVISIBLE);
                if (Dimensions.editedBitmap != null)
                    Dimensions.editedBitmap = null;

            }

            view.finishOcrSession();

        } else
            onOcrCancelled();
    }

    @Override
    protected void onPostExecute(Void result) {

        onOcrFinished(result);
    }
}
