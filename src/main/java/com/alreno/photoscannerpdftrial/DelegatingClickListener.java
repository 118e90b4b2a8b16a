/*
 * Keeps the PDFSettingsView it was built with, so each instance forwards only to that one view;
 * the clicked view reaches showFilterChoice unchanged.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;

/**
 * Passes every click, with its view, to settingsView.showFilterChoice.
 */
class DelegatingClickListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    DelegatingClickListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        settingsView.showFilterChoice(view);
    }
}
