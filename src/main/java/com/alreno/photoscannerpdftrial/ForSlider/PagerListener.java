package com.alreno.photoscannerpdftrial.ForSlider;

import com.alreno.photoscannerpdftrial.ForShareView.OcrEndReason;

public interface PagerListener {
    /**
     * Receives the pager whose page changed together with an OcrEndReason value.
     */
    void onPageChanged( PagerView pagerView, OcrEndReason last_ocred_page );
}
