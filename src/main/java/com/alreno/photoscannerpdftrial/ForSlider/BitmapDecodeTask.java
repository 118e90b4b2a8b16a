/*
 * Decodes the current gallery page's file on a background thread. It uses full size, ARGB_8888 and
 * a sample size of 1, and stores the result in the shared Dimensions.mainBitmap. On the UI thread
 * it then tells that page's PagerView to load the high-quality bitmap and sets
 * CustomViewPager.hqBitmapReady. WaitThenLoadTask starts it once the pager has stayed idle.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.ScanPage;

class BitmapDecodeTask extends AsyncTask<Integer, Void, Integer> {
    @Override
    protected Integer doInBackground(Integer... params) {
        return decodePage(params);
    }

    protected Integer decodePage(Integer... params) {
        try {
            // Captured before the slow decode, so a swipe made during decoding can be detected
            // afterwards.
            int page = GalleryView.currentPage;
            // These decode options are shared static state in EditModeView, so they are set again
            // for each decode.
            EditModeView.bitmapOptions.inPreferredConfig= Bitmap.Config.ARGB_8888;
            EditModeView.bitmapOptions.inSampleSize=1;
            Dimensions.mainBitmap= BitmapFactory.decodeFile(((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getPath(), EditModeView.bitmapOptions);
            Dimensions.updateBitmapScale();
            // If the page changed during decoding, mainBitmap stays set but pageIndex is not
            // updated and 0 is returned.
            if(page == GalleryView.currentPage) {
                Dimensions.pageIndex = GalleryView.currentPage;
                return 1;
            }
        } catch (Exception e) {
            // Any exception, such as an out-of-range page index, gives 0, so nothing is loaded.
            return 0;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        onPageDecoded(result);
    }

    protected void onPageDecoded(Integer result){
        if(result == 1){
            // The fragment for the current page is looked up in sliderFragments, which is keyed by
            // page number.
            PagerView pagerView = (PagerView)PagerPageAdapter.sliderFragments.get(GalleryView.currentPage);
            pagerView.loadHqBitmap();
            CustomViewPager.hqBitmapReady = true;
        }
    }
}
