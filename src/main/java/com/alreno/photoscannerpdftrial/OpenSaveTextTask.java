/*
 * Hands the edited OCR text to the TXT save browser. The background step does nothing;
 * onPostExecute copies the edit field into recognizedText, sets TXT as the save format on both the
 * edit view and the browser, then starts MainBrowserActivity from the gallery's host activity.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

class OpenSaveTextTask extends AsyncTask<Void, Void, Void> {
    final SaveTextTouchListener listener;

    OpenSaveTextTask(SaveTextTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        openSaveTextViewer(v);
    }

    void openSaveTextViewer(Void v) {
        OcrRegionManager.recognizedText = listener.activity.editText.getText().toString();
        MainScreen.editModeView.saveFormat = org.vudroid.core.v.SAVE_TXT;
        MainBrowserActivity.g();
        BaseBrowserActivity.a_3 = org.vudroid.core.v.SAVE_TXT;
        Intent browserIntent = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
        GalleryView.hostActivity.startActivity(browserIntent);
    }
}
