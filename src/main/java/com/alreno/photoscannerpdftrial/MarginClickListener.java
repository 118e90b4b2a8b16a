/*
 * Builds a three-item single-choice dialog with the current margin mode checked. It hands picks to
 * MarginChoiceListener together with the same item array, so the label can show the picked text.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Opens the page-margin choice of the settings view: none, 10% or 20%, which is
 * GalleryView.marginMode 0, 1 or 2.
 */
class MarginClickListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    MarginClickListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        // Item order sets the stored mode: index 0 is the localized "none" string, 1 is "10%" and
        // 2 is "20%".
        CharSequence[] items = {settingsView.getContext().getString(R.string.helpNone), "10%", "20%"};
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsView.getContext());
        builder.setTitle(((TextView) settingsView.findViewById(R.id.optionsMargins)).getText());
        // Checking the current marginMode means reopening the dialog shows the last pick.
        builder.setSingleChoiceItems(items, GalleryView.marginMode, new MarginChoiceListener(settingsView, items));
        builder.show();
    }
}
