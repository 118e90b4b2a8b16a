package com.alreno.photoscannerpdftrial.ForSlider;

import com.alreno.photoscannerpdftrial.Utils.CompletionType;

public interface PagerListener {
    /**
     * Receives the pager whose page changed together with a CompletionType value.
     */
    void onPageChanged( PagerView pagerView, CompletionType last_ocred_page );
}
