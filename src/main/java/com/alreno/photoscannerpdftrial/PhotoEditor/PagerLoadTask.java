/*
 * Saves the edited main bitmap for the page shown in the pager, off the UI thread. It writes the
 * image to the current path, then writes that page's image and updates its gallery item. It also
 * reloads the matching pager fragment's bitmap from the page, so the slider shows the edit.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForSlider.PagerPageAdapter;
import com.alreno.photoscannerpdftrial.ForSlider.PagerView;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.ScanPage;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;

class PagerLoadTask extends AsyncTask<Void, Void, Void> {
    final PhotoEditorActivity pea;

    PagerLoadTask(PhotoEditorActivity a){
        pea = a;
    }

    @Override
    protected Void doInBackground(Void... params) {
        CameraImageUtils.writeImageToStorage(Dimensions.mainBitmap, PhotoEditorActivity.currentPath);
        // GalleryView.currentPage selects both the page and the pager view; it must index existing
        // entries in both lists.
        CameraImageUtils.writePageImage(Dimensions.mainBitmap, (ScanPage) GalleryView.pageList.get(GalleryView.currentPage));
        CameraImageUtils.updateGalleryItem((ScanPage) GalleryView.pageList.get(GalleryView.currentPage));
        ((PagerView) PagerPageAdapter.sliderFragments.get(GalleryView.currentPage)).pageBitmap = ((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getBitmap();
        return null;
    }

    /**
     * This task has no onPreExecute, so it never shows the progress dialog itself; it only
     * dismisses it before finishing the activity.
     */
    protected void onPostExecute(Void result) {
        PhotoEditorActivity.progressDialog.dismiss();
        pea.finishActivity();
    }
}
