/*
 * Takes the pick from the margin dialog that MarginClickListener builds. The item index becomes
 * the shared static margin mode and is saved to the app preferences. The settings label then shows
 * the same item array the dialog listed.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Stores the chosen margin as GalleryView.marginMode (0 none, 1 10%, 2 20%) under "Margin", updates
 * the label and closes the dialog.
 */
class MarginChoiceListener implements DialogInterface.OnClickListener {
    final PDFSettingsView settingsView;
    private final CharSequence[] items;

    MarginChoiceListener(PDFSettingsView settingsView, CharSequence[] items) {
        this.settingsView = settingsView;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The index is stored as it is, so the dialog order sets the mode: picking "20%" gives
        // which = 2.
        GalleryView.marginMode = which;
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putInt("Margin", which);
        // apply() writes the preference in the background, but the static field already holds the
        // new value for this run.
        prefEditor.apply();
        TextView textView = (TextView) settingsView.findViewById(R.id.pdfMarginTextView);
        // items must be the array the dialog was built from, or the label text would not match the
        // stored index.
        textView.setText(items[which]);
        dialog.dismiss();
    }
}
