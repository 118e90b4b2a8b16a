package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.view.View;

/**
 * Starts installing a language through the settings view. showDownloadDialog runs before the dialog
 * is closed.
 */
class InstallLanguageListener implements View.OnClickListener {
    final PDFSettingsView settingsView;
    private final Context context;

    InstallLanguageListener(PDFSettingsView settingsView, Context context) {
        this.settingsView = settingsView;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        settingsView.showDownloadDialog(context);
        settingsView.languageDialog.cancel();
    }
}
