/*
 * Completion listener for OCR. When the job ends normally and OcrRegionManager holds recognized
 * text, it opens EditOCRTextActivity from the current activity. Any other outcome, or null text,
 * does nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;

import com.alreno.photoscannerpdftrial.Utils.CompletionListener;
import com.alreno.photoscannerpdftrial.Utils.CompletionType;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;

class OcrResultCallback implements CompletionListener {
    final GalleryView view;

    OcrResultCallback(GalleryView view) {
        this.view=view;
    }

    @Override
    public void onCompleted(CompletionType flag) {
        if (flag == CompletionType.NORMALLY && OcrRegionManager.recognizedText != null)
            MainScreen.currentActivity.startActivity(new Intent(MainScreen.currentActivity, EditOCRTextActivity.class));
    }
}
