package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Stores the typed password under "Password"; an empty field clears it. The label shows On while
 * a password is set and Off otherwise.
 */
class PasswordSaveListener implements DialogInterface.OnClickListener {
    final PDFSettingsView settingsView;
    private final EditText passwordField;

    PasswordSaveListener(PDFSettingsView settingsView, EditText passwordField) {
        this.settingsView = settingsView;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = passwordField.getText().toString();
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putString("Password", password);
        prefEditor.apply();
        TextView textView = (TextView) settingsView.findViewById(R.id.pdfPasswordTextView);
        textView.setText(password.length() > 0 ? R.string.On : R.string.Off);
    }
}
