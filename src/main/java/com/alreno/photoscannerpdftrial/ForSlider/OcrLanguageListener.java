/*
 * Runs after an OCR language is picked and starts the activity's high-quality bitmap load, the
 * same step the startOCR menu item runs.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import com.alreno.photoscannerpdftrial.OcrLanguageCallback;

class OcrLanguageListener implements OcrLanguageCallback {
    final OcrMenuItemListener listener;

    OcrLanguageListener(OcrMenuItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLanguageSelected() {
        listener.activity.loadHqBitmap();
    }
}
