/*
 * Copies the selected photo into savePagesPath, naming it with three digits from pageCount
 * (pageCount 7 gives 007.jpg). The folder is created first if missing. Copy failures are only
 * printed.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.os.AsyncTask;
import android.util.Log;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

import java.io.File;
import java.io.IOException;

class CopyToOriginalTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        // pageCount is read when the task runs on a pool thread, not when it was started.
        String _path = GalleryView.savePagesPath + String.format("%03d.jpg", GalleryView.pageCount);

        File from = new File(MainScreen.selectedPhotoPath);
        File to = new File(_path);
        File newFolder = new File(GalleryView.savePagesPath);
        if (!newFolder.exists()) newFolder.mkdirs();
        try {
            MainScreen.copyFile(from, to);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void nothing){
        Log.e("TEST", "copyNewImageToOriginalFolder");
    }
}
