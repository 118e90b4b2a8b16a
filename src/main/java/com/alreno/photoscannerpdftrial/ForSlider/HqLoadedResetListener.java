/*
 * Completion callback for HqLoadTouchListener. When the high-quality wait ends, normally or by
 * timeout, it opens the activity's open menu on the touched view.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.view.View;

import com.alreno.photoscannerpdftrial.Utils.CompletionType;

class HqLoadedResetListener implements PagerListener {
    final HqLoadTouchListener touchListener;
    private final View view;

    HqLoadedResetListener(HqLoadTouchListener touchListener, View view) {
        this.touchListener = touchListener;
        this.view = view;
    }

    @Override
    public void onPageChanged(PagerView pageView, CompletionType reason) {
        touchListener.activity.showOpenMenu(view);
    }
}
