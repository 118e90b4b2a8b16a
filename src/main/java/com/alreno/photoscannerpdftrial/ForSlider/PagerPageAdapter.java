/*
 * Creates a PageFragment for each position and reports GalleryView.pageCount as the page count.
 * Titles count from one, so position 0 is titled "Page 1".
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alreno.photoscannerpdftrial.GalleryView;

//ADAPTER FOR VIEW PAGER
public class PagerPageAdapter extends SliderFragmentAdapter {

    public PagerPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(position);
    }

    // Returns total number of pages
    @Override
    public int getCount() {
        // Read on every call. If pageCount is larger than pageList, the extra pages show
        // PageFragment's placeholder.
        return GalleryView.pageCount;
    }

    // Returns the page title
    @Override
    public CharSequence getPageTitle(int position) {
        return "Page " + (position + 1);
    }
}
