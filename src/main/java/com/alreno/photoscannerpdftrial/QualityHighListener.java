/*
 * Selects the highest PDF quality: saveQuality and the "Quality" preference become 2, the value
 * ShowQualityDialogListener maps to rdHigh, and compressFlag is cleared.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class QualityHighListener implements View.OnClickListener {
    final ShowQualityDialogListener ownerListener;
    private final AlertDialog dialog;

    QualityHighListener(ShowQualityDialogListener ownerListener, AlertDialog dialog) {
        this.ownerListener = ownerListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        GalleryView.saveQuality = 2;
        SharedPreferences.Editor prefEditor = MainScreen.preferences.edit();
        prefEditor.putInt("Quality", 2);
        prefEditor.apply();
        // jpegQuality is left as it was, so this choice sets no JPEG level.
        GalleryView.compressFlag = false;
        // The dialog closes here, before the label is updated.
        dialog.cancel();
        TextView textView = (TextView) ownerListener.settingsView.findViewById(R.id.pdfQualityTextView);
        textView.setText(R.string.helpTheBest);
    }
}
