/*
 * Saves the edited main bitmap off the UI thread to the current path and as one gallery page's
 * image, then updates that page's gallery item. GalleryView.shareSizeFlag is used as the index
 * into pageList, so it must be a valid position there. Finally it dismisses the progress dialog
 * and finishes the activity.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.ScanPage;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;

class SaveGalleryTask extends AsyncTask<Void, Void, Void> {
    final PhotoEditorActivity pea;

    SaveGalleryTask(PhotoEditorActivity a){
        pea = a;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CameraImageUtils.writeImageToStorage(Dimensions.mainBitmap, PhotoEditorActivity.currentPath);
        CameraImageUtils.writePageImage(Dimensions.mainBitmap, (ScanPage) GalleryView.pageList.get(GalleryView.shareSizeFlag));
        CameraImageUtils.updateGalleryItem((ScanPage) GalleryView.pageList.get(GalleryView.shareSizeFlag));
        return null;
    }

    protected void onPostExecute(Void result) {
        PhotoEditorActivity.progressDialog.dismiss();
        // The page row rebinds to the new page image.
        GalleryView.pageAdapter.notifyDataSetChanged();
        pea.finishActivity();
    }
}
