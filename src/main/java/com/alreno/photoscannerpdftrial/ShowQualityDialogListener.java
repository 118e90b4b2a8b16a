/*
 * Shows the PDF quality dialog. It inflates the pdfqualityxml layout, checks the radio button
 * matching GalleryView.saveQuality, and gives each of the three buttons a listener that saves its
 * level and closes the dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import com.photomyne.albumscanner.R;

class ShowQualityDialogListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    ShowQualityDialogListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        final View qualityView = inflater.inflate(R.layout.pdfqualityxml, null);
        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(view.getContext());
        // The dialog is created before the listeners so that each listener can be handed this
        // instance to cancel.
        AlertDialog dialog = helpBuilder.create();
        dialog.setTitle(R.string.helpSetQualityLevelForPDF);
        dialog.setView(qualityView);
        RadioButton highRadioButton = (RadioButton) qualityView.findViewById(R.id.rdHigh);
        RadioButton optimalRadioButton = (RadioButton) qualityView.findViewById(R.id.rdMedium);
        RadioButton minimalRadioButton = (RadioButton) qualityView.findViewById(R.id.rdLow);

        // Values 0, 1 and 2 are the ones the three quality listeners store; any other value leaves
        // every button unchecked.
        switch (GalleryView.saveQuality) {
            case 0:
                minimalRadioButton.setChecked(true);
                break;
            case 1:
                optimalRadioButton.setChecked(true);
                break;
            case 2:
                highRadioButton.setChecked(true);
                break;
        }

        // Click listeners fire even on the button that is already checked, so re-selecting it
        // still saves and closes.
        highRadioButton.setOnClickListener(new QualityHighListener(this, dialog));
        optimalRadioButton.setOnClickListener(new QualityOptimalListener(this, dialog));
        minimalRadioButton.setOnClickListener(new QualityMinimalListener(this, dialog));

        dialog.show();
    }
}
