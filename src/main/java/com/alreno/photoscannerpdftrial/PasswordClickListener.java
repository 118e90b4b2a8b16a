package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Opens a text field for the document password of the settings view. The value is only stored
 * (preference "Password"); no PDF writer in the app reads it.
 */
class PasswordClickListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    PasswordClickListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        EditText passwordField = new EditText(settingsView.getContext());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setText(MainScreen.preferences.getString("Password", ""));

        AlertDialog.Builder builder = new AlertDialog.Builder(settingsView.getContext());
        builder.setTitle(((TextView) settingsView.findViewById(R.id.optionsDocumentPassword)).getText());
        builder.setView(passwordField);
        builder.setPositiveButton("Ok", new PasswordSaveListener(settingsView, passwordField));
        builder.show();
    }
}
