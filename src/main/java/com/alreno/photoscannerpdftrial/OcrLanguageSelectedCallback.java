/*
 * Runs when OCR language selection finishes. It unregisters itself from the settings view first,
 * so it fires only once, then imports the page at the stored position through the menu listener's
 * GalleryView.
 */
package com.alreno.photoscannerpdftrial;

class OcrLanguageSelectedCallback implements OcrLanguageCallback {
    private final int position;
    final OcrSaveMenuListener listener;

    OcrLanguageSelectedCallback(OcrSaveMenuListener listener, int position) {
        this.listener=listener;
        this.position=position;
    }

    @Override
    public void onLanguageSelected() {
        GalleryView.pdfSettingsView.setOnFinishLanguageSelectionListener(null);
        listener.view.importPage(position);
    }
}
