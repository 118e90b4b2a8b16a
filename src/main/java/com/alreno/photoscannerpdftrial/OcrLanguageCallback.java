package com.alreno.photoscannerpdftrial;

/**
 * Told by the settings view once the user has picked an OCR language.
 */
public interface OcrLanguageCallback {
    void onLanguageSelected();
}
