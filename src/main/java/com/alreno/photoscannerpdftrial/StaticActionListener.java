package com.alreno.photoscannerpdftrial;

import android.view.View;

/**
 * Forwards the click to the static PDFSettingsView.toggleDefaultCamera. settingsView is not used.
 */
class StaticActionListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    StaticActionListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        PDFSettingsView.toggleDefaultCamera();
    }
}
