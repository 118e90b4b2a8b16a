/*
 * Selects the smallest PDF size: saveQuality and the "Quality" preference become 0, the value
 * ShowQualityDialogListener maps to the rdLow radio button.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class QualityMinimalListener implements View.OnClickListener {
    final ShowQualityDialogListener ownerListener;
    private final AlertDialog dialog;

    QualityMinimalListener(ShowQualityDialogListener ownerListener, AlertDialog dialog) {
        this.ownerListener = ownerListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        GalleryView.saveQuality = 0;
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putInt("Quality", 0);
        prefEditor.apply();
        // Compression is turned on with JPEG quality 50. The optimal choice uses 90, and the
        // highest choice clears compression.
        GalleryView.compressFlag = true;
        GalleryView.jpegQuality = 50;
        TextView textView = (TextView) ownerListener.settingsView.findViewById(R.id.pdfQualityTextView);
        textView.setText(R.string.helpMinimalSize);
        // The dialog closes only after the label is updated.
        dialog.cancel();
    }
}
