/*
 * Writes CameraImageUtils.savedBitmap to savePath as a quality-100 JPEG, reading both fields when
 * the task runs. The stream is closed in finally even if compress or flush throws, and errors are
 * logged rather than thrown.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.FileOutputStream;

class WriteBitmapTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        try {
            FileOutputStream fOut = new FileOutputStream(CameraImageUtils.savePath);
            try {
                // Compressing while holding the bitmap's monitor excludes any other block
                // synchronized on that same bitmap object.
                synchronized (CameraImageUtils.savedBitmap) {
                    CameraImageUtils.savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                }
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (java.io.FileNotFoundException e){
            Log.e("BatchImageProcessor", "Error of writing image data to folder: " + CameraImageUtils.savePath);
            e.printStackTrace();
        }
        catch (java.io.IOException e) {
            Log.e("BatchImageProcessor", "Error of writing image data to folder: " + CameraImageUtils.savePath);
            e.printStackTrace();
        }
        Log.e("TEST", "writeImageBufToStorage END");
        return null;
    }
}
