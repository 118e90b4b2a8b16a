/*
 * Installs the English OCR training data. In the background it copies eng.traineddata.xz from the
 * assets into the files directory, then unpacks it into a tessdata folder under
 * GalleryView.sdCardRoot and hiddenFolderName. MainScreen.progressDialog is shown before the work
 * starts and dismissed after it ends, whatever the outcome. A failed copy skips the unpack, and
 * every stream opened is closed in a finally block.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;

import com.photomyne.albumscanner.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class TrainedDataLoadTask extends AsyncTask<Void, Void, Void> {

    final MainScreen screen;

    TrainedDataLoadTask(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        MainScreen.progressDialog.setMessage(screen.getBaseContext().getString(R.string.progressDialogLoading));
        MainScreen.progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return extractTrainedData(params);
    }

    protected Void extractTrainedData(Void... params){

        // The outer catch only sees failures of the asset copy; the unpack has its own catch, so
        // its errors are logged separately.
        try {
            InputStream inTrainedData = screen.getAssets().open("eng.traineddata.xz");
            try {
                // FileOutputStream truncates, so a packed copy left by an earlier run is replaced.
                OutputStream outTrainedData = new FileOutputStream(screen.getBaseContext().getFilesDir() + "/eng" + ".traineddata" + ".xz");
                try {
                    int readTrainedData = 0;
                    byte[] bTrainedData = new byte[1024];
                    while ((readTrainedData = inTrainedData.read(bTrainedData)) > 0){
                        outTrainedData.write(bTrainedData, 0, readTrainedData);
                    }
                } finally {
                    outTrainedData.close();
                }
            } finally {
                inTrainedData.close();
            }

            //Here we have "eng.traineddata.xz" in our app local storage.
            //Now extract it from xz

            try {
                String fileName = screen.getBaseContext().getFilesDir() + "/eng" + ".traineddata" + ".xz";

                FileInputStream fis = new FileInputStream(fileName);
                // The nested try/finally blocks close oos, then d, then fis, so each stream is
                // released even when decompression throws.
                try {
                org.tukaani.xz.XZInputStream d = new org.tukaani.xz.XZInputStream(fis);
                try {

                // bos holds at most one 1 KB chunk: each chunk is written out and bos is reset
                // before the next read.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int readBytes = 0;
                byte[] b = new byte[1024];

                // The unpacked file goes under GalleryView.sdCardRoot, not the files dir that
                // holds the packed copy. Nothing else creates that folder.
                new File(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName
                        + "/tessdata/tesseract-ocr/tessdata/").mkdirs();
                OutputStream oos = new FileOutputStream(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName
                        + "/tessdata/tesseract-ocr/tessdata/" + "eng.traineddata");

                //Extracting every <=1024 bytes
                try {
                    // read returns -1 only at the end of the xz stream; a damaged file throws an
                    // IOException, which the catch below logs.
                    while ((readBytes = d.read(b)) != -1) {
                        bos.write(b, 0, readBytes);
                        oos.write(bos.toByteArray());
                        bos.reset();
                    }
                } finally {
                    oos.close();
                }
                } finally {
                    d.close();
                }
                } finally {
                    fis.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

        // The null result only signals completion; onPostExecute passes it on, and dismissProgress
        // does not use it.
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        dismissProgress(aVoid);
    }

    /**
     * This runs on the UI thread after doInBackground returns, so the dialog cannot close before
     * the training file has been written or has failed.
     */
    protected void dismissProgress(Void aVoid){
        MainScreen.progressDialog.dismiss();
    }
}
