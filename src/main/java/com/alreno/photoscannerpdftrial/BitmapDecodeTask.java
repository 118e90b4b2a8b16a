package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

//class for decoding the selected photo in async thread
class BitmapDecodeTask extends AsyncTask<Void, Void, Void> {

    final MainScreen screen;

    BitmapDecodeTask(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Void... params) {
        return decodeImage(params);
    }

    /**
     * This changes the shared EditModeView.bitmapOptions. inSampleSize 4 divides each side by
     * four, so 4000x3000 decodes as 1000x750, about a sixteenth of the pixels.
     */
    protected Void decodeImage(Void... params){
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 4;
        // decodeFile returns null when the file cannot be decoded, and that null is stored as is.
        EditModeView.instance.imageHolder.bitmap = BitmapFactory.decodeFile(MainScreen.selectedPhotoPath, EditModeView.bitmapOptions);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onImageDecoded(aVoid);
    }

    /**
     * Runs on the UI thread, so the holder may touch views here.
     */
    protected void onImageDecoded(Void aVoid){
        EditModeView.instance.imageHolder.onBitmapDecoded();
    }
}
