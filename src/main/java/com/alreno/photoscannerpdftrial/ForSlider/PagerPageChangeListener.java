/*
 * Drives page loading from ViewPager scroll states. Settling records the new current page, updates
 * the "n/total" label and clears both ready flags, while dragging clears pageReady. On idle it
 * sets pageReady, fades the label, starts WaitThenLoadTask and resets the visible view. The
 * high-quality decode therefore begins only after the pager comes to rest.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.alreno.photoscannerpdftrial.GalleryView;

class PagerPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerActivity activity;

    PagerPageChangeListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case 0:
                Log.e("TEST", "SCROLL_STATE_IDLE");
                CustomViewPager.pageReady = true;
                PagerActivity.pageNumber.startAnimation(CustomViewPager.fadeAnimation);
                // WaitThenLoadTask checks again that pageReady and the page stay unchanged before
                // it starts any decoding.
                new WaitThenLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                PagerView pagerView = (PagerView) PagerPageAdapter.sliderFragments.get(PagerActivity.pager.getCurrentItem());
                // The visible view is switched by useOriginalBitmap and its contour flag is reset
                // before it redraws.
                pagerView.useOriginalBitmap();
                pagerView.contourComputed = false;
                pagerView.invalidate();
                break;

            case 1:
                Log.e("TEST", "SCROLL_STATE_DRAGGING");
                CustomViewPager.pageReady = false;
                break;

            case 2:
                // The target page is known while settling; settling on item 2 of 5 sets
                // currentPage to 2 and shows "3/5".
                GalleryView.currentPage = PagerActivity.pager.getCurrentItem();
                PagerActivity.pageNumber.setText(Integer.toString(GalleryView.currentPage+1) + "/" + Integer.toString(GalleryView.pageCount));
                Log.e("TEST", "SCROLL_STATE_SETTLING ");
                CustomViewPager.pageReady = false;
                // Cleared here and set again by BitmapDecodeTask after the new page decodes.
                CustomViewPager.hqBitmapReady = false;
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }
}
