package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Stores the chosen page orientation: GalleryView.pageFormat (1 portrait, 2 landscape) under
 * "PageOrientation" and GalleryView.pageSize (1 = auto-rotate pages to the orientation, 0 = off)
 * under "AutoRotate". Then updates the label and closes the dialog.
 */
class PageOrientationChoiceListener implements DialogInterface.OnClickListener {
    final PDFSettingsView settingsView;
    private final CharSequence[] items;

    PageOrientationChoiceListener(PDFSettingsView settingsView, CharSequence[] items) {
        this.settingsView = settingsView;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GalleryView.pageFormat = (which % 2 == 0) ? 1 : 2;
        GalleryView.pageSize = (which >= 2) ? 1 : 0;
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putInt("PageOrientation", GalleryView.pageFormat);
        prefEditor.putInt("AutoRotate", GalleryView.pageSize);
        prefEditor.apply();
        TextView textView = (TextView) settingsView.findViewById(R.id.pdfPageOrientationTextView);
        textView.setText(items[which]);
        dialog.dismiss();
    }
}
