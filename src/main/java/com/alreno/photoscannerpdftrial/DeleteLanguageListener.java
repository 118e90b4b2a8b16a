/*
 * Asks for confirmation before deleting a downloaded OCR language. It builds an AlertDialog whose
 * Delete button hands the work to ConfirmDeleteLanguageListener and whose Cancel button does
 * nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.photomyne.albumscanner.R;

class DeleteLanguageListener implements View.OnClickListener {
    final PDFSettingsView settingsView;
    private final Context context;
    private final LanguagesMenu languagesMenu;
    private final String languageCode;
    private final LinearLayout layout;

    DeleteLanguageListener(PDFSettingsView settingsView, Context context, LanguagesMenu languagesMenu, String languageCode, LinearLayout layout) {
        this.settingsView = settingsView;
        this.context = context;
        this.languagesMenu = languagesMenu;
        this.languageCode = languageCode;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        // The dialog is built on the stored context, while its strings come from the settings
        // view's resources.
        AlertDialog.Builder getFreeSpaceDialogBuilder = new AlertDialog.Builder(context);
        getFreeSpaceDialogBuilder.setTitle(R.string.iconDelete);
        // The message is the iconDelete text, a space, the row's language name and a question
        // mark.
        getFreeSpaceDialogBuilder.setMessage(settingsView.getResources().getString(R.string.iconDelete) + " " + languagesMenu.languageName + "?");
        // The confirm listener gets the code, context, layout and row so it can remove both the
        // file and the row itself.
        getFreeSpaceDialogBuilder.setPositiveButton(settingsView.getResources().getString(R.string.iconDelete), new ConfirmDeleteLanguageListener(this, languageCode, context, layout, languagesMenu));
        getFreeSpaceDialogBuilder.setNegativeButton(settingsView.getResources().getString(R.string.OCRCancel), new CancelDeleteLanguageListener(this));
        getFreeSpaceDialogBuilder.show();
    }
}
