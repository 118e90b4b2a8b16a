/*
 * Toggles camera batch mode, keeping the label text, the "BatchMode" preference and
 * MainScreen.batchMode in step as On with 1 or Off with 0.
 */
package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class BatchModeToggleListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    BatchModeToggleListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        TextView cameraBatchMode = (TextView) settingsView.findViewById(R.id.cameraBatchModeTextView);
        String batchModeState = (String) cameraBatchMode.getText();
        // The label text is the state read here. When it equals the On string the mode turns off;
        // otherwise it turns on, so an unset or foreign label ends up On.
        if (batchModeState.contentEquals(settingsView.getResources().getString(R.string.On))) {
            cameraBatchMode.setText(R.string.Off);
            prefEditor.putInt("BatchMode", 0);
            MainScreen.batchMode = 0;
        } else {
            cameraBatchMode.setText(R.string.On);
            prefEditor.putInt("BatchMode", 1);
            MainScreen.batchMode = 1;
        }
        prefEditor.apply();
    }
}
