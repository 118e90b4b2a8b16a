package com.alreno.photoscannerpdftrial;

import android.view.View;

/**
 * Opens the OCR language selector of the given settings view.
 */
class PdfSettingsActionListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    PdfSettingsActionListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        settingsView.openLanguageSelector();
    }
}
