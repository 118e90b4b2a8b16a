/*
 * Selects the middle PDF quality: saveQuality and the "Quality" preference become 1, which
 * ShowQualityDialogListener maps to the rdMedium radio button.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class QualityOptimalListener implements View.OnClickListener {
    final ShowQualityDialogListener ownerListener;
    private final AlertDialog dialog;

    QualityOptimalListener(ShowQualityDialogListener ownerListener, AlertDialog dialog) {
        this.ownerListener = ownerListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        GalleryView.saveQuality = 1;
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putInt("Quality", 1);
        prefEditor.apply();
        // Compression is on with JPEG quality 90, between the minimal choice's 50 and the
        // uncompressed highest choice.
        GalleryView.compressFlag = true;
        GalleryView.jpegQuality = 90;
        TextView textView = (TextView) ownerListener.settingsView.findViewById(R.id.pdfQualityTextView);
        textView.setText(R.string.helpOptimal);
        // The dialog closes only after the label shows helpOptimal.
        dialog.cancel();
    }
}
