/*
 * Dialog button handler with an empty body; the stored settingsView is never read, so a press runs
 * no code here.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    final PDFSettingsView settingsView;

    NoOpDialogListener2(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
