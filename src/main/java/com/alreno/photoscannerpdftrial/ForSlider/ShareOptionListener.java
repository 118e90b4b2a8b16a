/*
 * Completion callback for an OCR run in the pager. It clears the language-selection listener,
 * detaches the OCR manager from the visible page view, hides its OCR overlay and unlocks the
 * pager. Only a NORMALLY completion with recognized text opens the OCR text editor.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.Intent;

import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.Utils.CompletionType;
import com.alreno.photoscannerpdftrial.Utils.CompletionListener;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;

class ShareOptionListener implements CompletionListener {
    final PagerActivity activity;

    ShareOptionListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(CompletionType reason) {
        GalleryView.pdfSettingsView.setOnFinishLanguageSelectionListener(null);
        //hide rectangle view
        PagerView pageView = ((PagerView)PagerPageAdapter.sliderFragments.get(PagerActivity.pager.getCurrentItem()));
        // This reset runs for every reason, so the view is cleared even after an interrupted run.
        pageView.setOCRmanagerReference(null);
        pageView.showOcr = false;
        pageView.invalidate();

        //unblock pager
        activity.unlockPager();

        switch(reason) {
            case NORMALLY: {
                // A normal finish can still leave recognizedText null, and then no screen opens.
                if (OcrRegionManager.recognizedText!=null) {
                    Intent intent = new Intent(activity, EditOCRTextActivity.class);
                    activity.startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }
}
