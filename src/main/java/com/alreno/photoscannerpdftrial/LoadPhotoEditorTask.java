/*
 * Loads a page's full image for the photo editor and, if it decodes, opens PhotoEditorActivity on
 * it. onPreExecute shows the gallery progress. doInBackground decodes the page file into the
 * shared Dimensions bitmap. onPostExecute hides the progress and then either sets the editor's
 * static path, mode and share index and starts the editor, or shows an error toast.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.PhotoEditor.EditorMode;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class LoadPhotoEditorTask extends AsyncTask<Integer, Void, Void> {
    final GalleryView view;
    /**
     * failed, index and path are written on the worker thread and read in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    boolean failed;
    int index;
    String path;

    LoadPhotoEditorTask(GalleryView view) {
        this.view=view;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        failed = false;
        // params[0] is the page index in GalleryView.pageList. A missing parameter or an
        // out-of-range index throws here, before the try.
        path = ((ScanPage) GalleryView.pageList.get(params[0])).getPath();
        index = params[0];

        // The shared EditModeView options are set to full resolution (sample size 1) and 32-bit
        // color, and they keep these values for later decodes that use them.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;

        try {
            Dimensions.mainBitmap = BitmapFactory.decodeFile(path, EditModeView.bitmapOptions);
            Dimensions.updateBitmapScale();
            // decodeFile returns null when it can't decode the file, and that counts as failure.
            // updateBitmapScale has already run before this check.
            failed = Dimensions.mainBitmap == null;
        } catch (RuntimeException e) {
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        GalleryView.hideProgress();
        if (!failed) {
            PhotoEditorActivity.currentPath = path;
            PhotoEditorActivity.sharedState = EditorMode.MAIN_MENU;
            GalleryView.shareSizeFlag = index;
            MainScreen.currentActivity.startActivity(new Intent(MainScreen.currentActivity, PhotoEditorActivity.class));
        } else
            SingleToast.show(view.getContext(), "Error ! In loading PhotoEditor", Toast.LENGTH_LONG);
    }

    @Override
    protected void onPreExecute() {
        GalleryView.showProgress();
        failed = false;
    }
}
