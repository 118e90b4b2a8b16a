/*
 * Writes the current page as a full-quality JPEG to currentImageForEditText.jpg in a Temp folder
 * under the hidden gallery folder, creating the folder first. editedBitmap is written when the
 * edit mode is not original, and mainBitmap otherwise.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

import java.io.File;
import java.io.FileOutputStream;

class SaveTempImageTask extends AsyncTask<Void, Void, Void> {
    final EditImageController owner;

    SaveTempImageTask(EditImageController controller) {
        this.owner = controller;
    }

    @Override
    protected Void doInBackground(Void... params) {
        String tempFolderPath = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/" +
                "Temp" + "/";

        File tempFolder = new File(tempFolderPath);
        if (!tempFolder.exists())
            tempFolder.mkdirs();

        // Any failure, including a null bitmap or an unwritable path, is printed and swallowed, so
        // the task always returns null; the finally block closes the stream even when compress or
        // flush throws.
        try {
            FileOutputStream out = new FileOutputStream(tempFolderPath
                    + "currentImageForEditText.jpg");

            try {
                if (!EditModeView.editView.mode.isOriginal)
                    Dimensions.editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                else
                    Dimensions.mainBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
            } finally {
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
