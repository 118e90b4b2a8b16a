/*
 * Sends every touch on a page fragment's view to the PagerView registered for that fragment's page
 * number. It returns that view's onTouchContour result as whether the event is consumed.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.view.MotionEvent;
import android.view.View;

class FragmentTouchListener implements View.OnTouchListener {
    final PageFragment fragment;

    FragmentTouchListener(PageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PagerView pagerView = ((PagerView)PagerPageAdapter.sliderFragments.get(fragment.pageNumber));
        return pagerView.onTouchContour(event);
    }
}
