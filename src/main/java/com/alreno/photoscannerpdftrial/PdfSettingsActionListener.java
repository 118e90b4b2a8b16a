package com.alreno.photoscannerpdftrial;

import android.view.View;

/**
 * Opens the settings menu of the given settings view.
 */
class PdfSettingsActionListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    PdfSettingsActionListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        settingsView.openSettingsMenu();
    }
}
