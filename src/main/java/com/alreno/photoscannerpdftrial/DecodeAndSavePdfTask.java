/*
 * A background task that decodes one image file into the shared Dimensions.mainBitmap. Then, on
 * the UI thread, it hides the progress bar and hands the bitmap and its source path to
 * editModeView.pdfSaver, which saves them as a PDF page named from the document name field.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class DecodeAndSavePdfTask extends AsyncTask<String, Void, Void>{
    final SaveClickListener owner;
    /**
     * Source image path from the first task argument; savePdfPage passes it on again as the page
     * origin.
     */
    String path;

    DecodeAndSavePdfTask(SaveClickListener owner) {
        super();
        this.owner = owner;
    }

    /**
     * Runs off the UI thread and writes the shared static bitmapOptions and Dimensions.mainBitmap.
     * inSampleSize 1 decodes at full size; decodeFile returns null if the file cannot be decoded.
     */
    protected Void decodeImage(String... args) {
        path = args[0];
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
            Dimensions.mainBitmap = BitmapFactory.decodeFile(path, EditModeView.bitmapOptions);
        return null;
    }

    protected void savePdfPage(Void result) {
        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);
        // pdfSaver is not created here; SaveClickListener creates it before it starts this task.
        MainScreen.editModeView.pdfSaver.savePage(GalleryView.pdfSavePath, Dimensions.mainBitmap, path, ShareDocumentActivity.documentNameField.getText().toString(), null);
    }

    @Override
    protected Void doInBackground(String... args) {
        return decodeImage(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        savePdfPage(result);
    }
}
