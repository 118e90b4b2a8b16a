/*
 * Runs when the high-quality bitmap wait ends. It links the page view and the activity's OCR
 * manager, hands the page's progress bar to the manager, and starts recognition on the shared
 * Dimensions.mainBitmap.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.CompletionType;

class OcrStartListener implements PagerListener {
    final PagerActivity activity;

    OcrStartListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageChanged(PagerView pageView, CompletionType reason) {
        //perform OCR
        pageView.setOCRmanagerReference(activity.ocrManager);
        activity.ocrManager.progressBar = pageView.progressBar;
        activity.ocrManager.startRecognition(Dimensions.mainBitmap, null, pageView);
    }
}
