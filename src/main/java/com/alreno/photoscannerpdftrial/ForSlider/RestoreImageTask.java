/*
 * Restores the current page from its saved copy under GalleryView.savePagesPath, named by the
 * zero-padded index; page 7 reads "007.jpg". In the background it decodes that file at full size
 * into Dimensions.mainBitmap. It writes the image over the page's path and page image, updates the
 * gallery item and gives the page view the new bitmap. The loading dialog stays up from
 * onPreExecute until onPostExecute, which shows a toast on failure or switches the view to the
 * high-quality bitmap.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.ScanPage;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;

class RestoreImageTask extends AsyncTask<Void, Void, Void> {
    final PagerActivity activity;

    RestoreImageTask(PagerActivity activity) {
        this.activity = activity;
    }

    /**
     * Filled in the background and read in onPostExecute. pagerView stays null if the page lookup
     * before it throws.
     */
    PagerView pagerView;
    ScanPage page;
    /**
     * Set when any exception is caught in the background step, and checked after it ends.
     */
    boolean failed;

    @Override
    protected void onPreExecute() {
        activity.loadingDialog.show();
        failed = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadHqImage(params);
    }

    protected Void loadHqImage(Void... params) {
        try {
            page = (ScanPage) GalleryView.pageList.get(GalleryView.currentPage);
            pagerView = ((PagerView)PagerPageAdapter.sliderFragments.get(GalleryView.currentPage));
            EditModeView.bitmapOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;
            EditModeView.bitmapOptions.inSampleSize=1;
            // %03d pads to three digits, and larger indexes just get longer, so page 1000 reads
            // "1000.jpg".
            String path = GalleryView.savePagesPath + String.format("%03d.jpg", GalleryView.currentPage);
            Dimensions.mainBitmap= BitmapFactory.decodeFile(path, EditModeView.bitmapOptions);

            // An exception in any of these steps sets failed and skips the steps after it.
            CameraImageUtils.writeImageToStorage(Dimensions.mainBitmap, page.getPath());
            CameraImageUtils.writePageImage(Dimensions.mainBitmap, page);
            CameraImageUtils.updateGalleryItem(page);
            pagerView.pageBitmap=page.getBitmap();
            Dimensions.updateBitmapScale();
        } catch (Exception e) {
            e.printStackTrace();
            failed=true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onImageLoaded(result);
    }
    protected void onImageLoaded(Void result){
        activity.loadingDialog.dismiss();
        if(failed) {
            SingleToast.show(PagerActivity.instance, "Restore image Error !", Toast.LENGTH_LONG);
            if (pagerView != null) pagerView.invalidate();
        }
        else {
            // On success the contour is marked stale and the view uses the high-quality bitmap,
            // then the view registered for the page redraws.
            pagerView.contourComputed = false;
            pagerView.useHqBitmap = true;
            ((PagerView) PagerPageAdapter.sliderFragments.get(GalleryView.currentPage)).invalidate();
        }
    }
}
