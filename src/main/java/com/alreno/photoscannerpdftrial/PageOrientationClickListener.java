package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Opens the page-orientation choice of the settings view: portrait or landscape, each with or
 * without auto-rotate. These are the four states the orientation label can show.
 */
class PageOrientationClickListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    PageOrientationClickListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        String portrait = settingsView.getContext().getString(R.string.helpScreenOrientationPortrait);
        String landscape = settingsView.getContext().getString(R.string.helpScreenOrientationLandscape);
        String autoRotate = settingsView.getContext().getString(R.string.helpAR);
        CharSequence[] items = {portrait, landscape, portrait + autoRotate, landscape + autoRotate};

        // Item index: bit 0 is the orientation (pageFormat 1 or 2), bit 1 is auto-rotate (pageSize 1).
        int checked = (GalleryView.pageFormat == 2 ? 1 : 0) + (GalleryView.pageSize == 1 ? 2 : 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(settingsView.getContext());
        builder.setTitle(((TextView) settingsView.findViewById(R.id.optionsPageOrientation)).getText());
        builder.setSingleChoiceItems(items, checked, new PageOrientationChoiceListener(settingsView, items));
        builder.show();
    }
}
