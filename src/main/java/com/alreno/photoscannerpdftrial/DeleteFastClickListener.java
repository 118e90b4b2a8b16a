/*
 * Toggles whether delete confirmations are skipped. Each click flips the label between On and Off,
 * stores 1 or 0 under HideDeleteAlert in shared preferences and copies the same value into
 * GalleryView.deleteMode, so the saved setting and the live one stay equal.
 */
package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class DeleteFastClickListener implements View.OnClickListener {
    final PDFSettingsView view;

    DeleteFastClickListener(PDFSettingsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editorSet = MainScreen.preferences.edit();

        // The visible label is the only state read here: a label equal to the On string switches
        // everything to Off, and any other text switches to On.
        if(((String) ((TextView) view.findViewById(R.id.deleteFastTextView)).getText()).contentEquals(view.getResources().getString(R.string.On))){ //text is "On"
            ((TextView) view.findViewById(R.id.deleteFastTextView)).setText(R.string.Off);
            editorSet.putInt("HideDeleteAlert", 0);
            GalleryView.deleteMode = 0;
        } else {
            ((TextView) view.findViewById(R.id.deleteFastTextView)).setText(R.string.On);
            editorSet.putInt("HideDeleteAlert", 1);
            GalleryView.deleteMode = 1;
        }
        editorSet.apply();
    }
}
