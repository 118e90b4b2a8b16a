/*
 * Toggles automatic perspective correction between On and Off. It saves 1 or 0 under "AutoCorrect"
 * and mirrors the state in Dimensions.autoCorrectEnabled.
 */
package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

class AutoCorrectToggleListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    AutoCorrectToggleListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        TextView stateOfAutoCorrection = (TextView) settingsView.findViewById(R.id.stateOfAutoCorrPerspConnected);
        // The current state is read back from the label text, so the label decides the toggle. Any
        // text other than the On string counts as Off and switches to On.
        String autoCorrectionState = (String) stateOfAutoCorrection.getText();
        if (autoCorrectionState.contentEquals(settingsView.getResources().getString(R.string.On))) {
            stateOfAutoCorrection.setText(R.string.Off);
            prefEditor.putInt("AutoCorrect", 0);
            Dimensions.autoCorrectEnabled = false;
        } else {
            stateOfAutoCorrection.setText(R.string.On);
            prefEditor.putInt("AutoCorrect", 1);
            Dimensions.autoCorrectEnabled = true;
        }
        // A single apply saves whichever branch ran.
        prefEditor.apply();
    }
}
