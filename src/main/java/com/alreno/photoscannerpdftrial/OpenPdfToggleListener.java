/*
 * Toggles the open-PDF setting, keeping the label text, the "OpenPDF" preference and
 * GalleryView.moveMode together as On with 1 or Off with 0.
 */
package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class OpenPdfToggleListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    OpenPdfToggleListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        TextView stateOfOpenPdfState = (TextView) settingsView.findViewById(R.id.openPdfModeTextView);
        String openPdfMode = (String) stateOfOpenPdfState.getText();
        // The state comes from the label text itself. An On label flips to Off, and any other
        // text, including an unset one, flips to On.
        if (openPdfMode.contentEquals(settingsView.getResources().getString(R.string.On))) {
            stateOfOpenPdfState.setText(R.string.Off);
            prefEditor.putInt("OpenPDF", 0);
            GalleryView.moveMode = 0;
        } else {
            stateOfOpenPdfState.setText(R.string.On);
            prefEditor.putInt("OpenPDF", 1);
            GalleryView.moveMode = 1;
        }
        // A single apply saves whichever branch ran.
        prefEditor.apply();
    }

}
