package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * value is the chosen item index. It is saved as "AutoFilter", mapped to a filter mode and used to
 * index MainScreen.FILTER_NAMES, so it must lie within that array.
 */
class AutoFilterChoiceListener implements DialogInterface.OnClickListener {
    final PDFSettingsView settingsView;

    AutoFilterChoiceListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    public void onClick(DialogInterface dialogInterface, int value) {
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putInt("AutoFilter", value);
        prefEditor.apply();
        MainScreen.autoFilterMode = MainScreen.toFilterMode(value);
        TextView stateOfFilter = (TextView) settingsView.findViewById(R.id.stateOfAutoFilterConnected);
        stateOfFilter.setText(MainScreen.FILTER_NAMES[value]);
    }

}
