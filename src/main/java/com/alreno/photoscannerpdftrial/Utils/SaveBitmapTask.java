/*
 * Saves an already-processed bitmap as a new page under the current pageCount. It writes the
 * original copy to savePagesPath, the page to documentPath, and the thumbnail through
 * addPageWithThumbnail. onPostExecute resets the edit buttons, refreshes the gallery, and then
 * notifies completionListener.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

import java.io.File;

class SaveBitmapTask extends AsyncTask<Void,Void,Void> {

    boolean failed;
    private final Bitmap bitmap;
    SaveBitmapTask(Bitmap bitmap) { this.bitmap = bitmap; }

    @Override
    protected Void doInBackground(Void... params) {
        // Reset at the start of each run, and set only when a step throws.
        failed = false;
        try{
            File newFile = new File(GalleryView.savePagesPath);
            if (!newFile.exists()) newFile.mkdirs();
            CameraImageUtils.writeImageToStorage(bitmap, GalleryView.savePagesPath+String.format("%03d.jpg", GalleryView.pageCount));

            newFile = new File(GalleryView.documentPath);
            if (!newFile.exists()) newFile.mkdirs();
            CameraImageUtils.writeImageToStorage(bitmap, GalleryView.documentPath + String.format("%03d.jpg", GalleryView.pageCount));

            CameraImageUtils.addPageWithThumbnail(bitmap);
        }
        catch(Exception e){
            Log.e("TEST", "Error in writeNewImageToScannerSystem");
            failed = true;
        }
        return null;
    }
    protected void onPostExecute(Void nothing){

        MainScreen.resetEditButtons();
        MainScreen.prepareGalleryPhotoPath();
        CameraImageUtils.finishBatchProcessing();

        // The listener runs after finishBatchProcessing, so it sees the updated pageCount.
        if(CameraImageUtils.completionListener != null)
            CameraImageUtils.completionListener.onFinished();
    }
}
