/*
 * Applies the language picked in a LanguagesMenu row as the OCR language. It copies the row's code
 * and name into MainScreen's static fields, saves them in preferences, and updates both the
 * settings label and the edit-mode button text. It then refreshes edit mode if it is showing,
 * notifies the optional callback and closes the language dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class ApplyLanguageListener implements View.OnClickListener {
    final PDFSettingsView settingsView;
    private final LanguagesMenu languagesMenu;

    ApplyLanguageListener(PDFSettingsView settingsView, LanguagesMenu languagesMenu) {
        this.settingsView = settingsView;
        this.languagesMenu = languagesMenu;
    }

    @Override
    public void onClick(View view) {
        MainScreen.ocrLanguageCode = languagesMenu.languageCode;
        MainScreen.ocrLanguageName = languagesMenu.languageName;
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        // ConfirmDeleteLanguageListener writes the same two keys when it resets the language to
        // English.
        prefEditor.putString("OCRLanguageCodeValue", MainScreen.ocrLanguageCode);
        prefEditor.apply();
        prefEditor.putString("OCRLanguageNameValue", MainScreen.ocrLanguageName);
        prefEditor.apply();
        TextView textView = (TextView) PDFSettingsView.ocrLanguageOption.findViewById(R.id.ocrChooseLanguageTextView);
        textView.setText(languagesMenu.languageName);
        TextView textForButton = (TextView) EditModeView.editModeInstance.findViewById(R.id.textForButton);
        textForButton.setText(MainScreen.ocrLanguageName);
        // The refresh runs only while edit mode is visible, and needsRefresh is raised before
        // refreshView is called.
        if (MainScreen.editModeView.getVisibility() == View.VISIBLE) {
            EditModeView.needsRefresh = true;
            MainScreen.editModeView.refreshView();
        }
        if (settingsView.languageCallback != null) {
            settingsView.languageCallback.onLanguageSelected();
        }
        settingsView.languageDialog.cancel();
    }
}
