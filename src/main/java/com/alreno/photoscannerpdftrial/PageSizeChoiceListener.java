/*
 * Takes the pick from PageSizeClickListener's dialog and turns the zero-based item index into the
 * one-based pageSizeMode. It saves that value and sets the label from
 * PageSizeClickListener.PAGE_SIZES, so both classes depend on the order of that array.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Stores the chosen page size as GalleryView.pageSizeMode (1 A3 .. 10 Tabloid) under "PageSize",
 * updates the label and closes the dialog.
 */
class PageSizeChoiceListener implements DialogInterface.OnClickListener {
    final PDFSettingsView settingsView;

    PageSizeChoiceListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shift by one: picking "Letter", index 5, stores pageSizeMode 6.
        GalleryView.pageSizeMode = which + 1;
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putInt("PageSize", GalleryView.pageSizeMode);
        prefEditor.apply();
        TextView textView = (TextView) settingsView.findViewById(R.id.pdfPageSizeTextView);
        // The label text is read from the static array with the zero-based which, not from the
        // dialog.
        textView.setText(PageSizeClickListener.PAGE_SIZES[which]);
        dialog.dismiss();
    }
}
