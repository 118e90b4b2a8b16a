/*
 * When the high-quality bitmap wait ends, for either reason, refreshes the main screen's edit view
 * and closes the pager activity of the save button's listener.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import com.alreno.photoscannerpdftrial.Utils.CompletionType;
import com.alreno.photoscannerpdftrial.MainScreen;

class FinishAfterLoadListener implements PagerListener {
    final SaveTouchListener touchListener;

    FinishAfterLoadListener(SaveTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onPageChanged(PagerView pageView, CompletionType reason) {
        MainScreen.editModeView.refreshPage();
        touchListener.activity.finish();
    }
}
