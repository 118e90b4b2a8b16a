/*
 * Runs when the user confirms deleting an OCR language. It deletes that language's trained-data
 * path, resets the OCR language to English in MainScreen and preferences, updates the settings
 * label and the edit-mode button, and removes the language's row from the list layout.
 * DeleteLanguageListener supplies the code, context, layout and row, and the deletion goes through
 * that listener's settings view.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.io.File;

class ConfirmDeleteLanguageListener implements DialogInterface.OnClickListener {
    final DeleteLanguageListener ownerListener;
    private final String languageCode;
    private final Context context;
    private final LinearLayout layout;
    private final LanguagesMenu languagesMenu;

    ConfirmDeleteLanguageListener(DeleteLanguageListener ownerListener, String languageCode, Context context, LinearLayout layout, LanguagesMenu languagesMenu) {
        this.ownerListener = ownerListener;
        this.languageCode = languageCode;
        this.context = context;
        this.layout = layout;
        this.languagesMenu = languagesMenu;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The shared LanguagesMenu.languageItemView radio button is checked before anything is
        // deleted.
        RadioButton languageRadio = (RadioButton) LanguagesMenu.languageItemView.findViewById(R.id.language);
        languageRadio.setChecked(true);
        // languageCode is appended unchanged as the last path segment, so it must match the stored
        // name exactly.
        File myTrainedDataFile = new File(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + "/tessdata/tesseract-ocr/tessdata/" + languageCode);
        ownerListener.settingsView.deleteRecursively(myTrainedDataFile);
        // The reset happens whatever language was selected before the deletion.
        MainScreen.ocrLanguageCode = "eng"; //resets language after deleting
        MainScreen.ocrLanguageName = context.getString(R.string.Englishlanguage); //resets language after deleting
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putString("OCRLanguageCodeValue", MainScreen.ocrLanguageCode);
        prefEditor.apply();
        prefEditor.putString("OCRLanguageNameValue", MainScreen.ocrLanguageName);
        prefEditor.apply();
        TextView textView = (TextView) PDFSettingsView.ocrLanguageOption.findViewById(R.id.ocrChooseLanguageTextView);
        textView.setText(MainScreen.ocrLanguageName);
        TextView textForButton = (TextView) EditModeView.editModeInstance.findViewById(R.id.textForButton);
        textForButton.setText(MainScreen.ocrLanguageName);
        // Only the row passed in is removed; the other rows stay.
        layout.removeView(languagesMenu);
    }
}
