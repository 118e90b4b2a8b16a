/*
 * A background task that decodes one image file at full size into the shared
 * Dimensions.mainBitmap. Back on the UI thread it hides the progress bar and exports that bitmap
 * as a JPG named from the document name field. SaveClickListener starts it with the page path as
 * the only argument.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.tasks.JpgExportRequest;

class DecodeAndSaveJpgTask extends AsyncTask<String, Void, Void>{
    final SaveClickListener owner;
    /**
     * Source file path, taken from the first task argument.
     */
    String path;

    DecodeAndSaveJpgTask(SaveClickListener owner) {
        super();
        this.owner = owner;
    }

    /**
     * Runs off the UI thread and writes the shared static bitmapOptions and Dimensions.mainBitmap
     * at full size (inSampleSize 1).
     */
    protected Void decodeImage(String... args) {
        path = args[0];
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
        Dimensions.mainBitmap = BitmapFactory.decodeFile(path, EditModeView.bitmapOptions);
        return null;
    }

    /**
     * Runs on the UI thread after decoding. It creates the JpgExportRequest on first use and
     * exports to jpgSavePath, which SaveClickListener sets before it starts this task.
     */
    protected void saveJpgPage(Void result) {
        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);
        if (MainScreen.editModeView.jpgSaver == null)
            MainScreen.editModeView.jpgSaver = new JpgExportRequest();
        MainScreen.editModeView.jpgSaver.export(MainScreen.editModeView.jpgSavePath, ShareDocumentActivity.documentNameField.getText().toString(), Dimensions.mainBitmap, null);
    }

    @Override
    protected Void doInBackground(String... args) {
        return decodeImage(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        saveJpgPage(result);
    }
}
