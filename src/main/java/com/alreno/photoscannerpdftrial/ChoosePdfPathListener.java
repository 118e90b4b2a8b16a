/*
 * Opens the file browser activity from GalleryView.hostActivity so the PDF path can be chosen from
 * settings.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.view.View;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

class ChoosePdfPathListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    ChoosePdfPathListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        // a_3 is set before the activity starts, so the browser launches with
        // CHOOSE_PDF_PATH_FROM_SETTINGS already in place.
        BaseBrowserActivity.a_3 = org.vudroid.core.v.CHOOSE_PDF_PATH_FROM_SETTINGS;
        MainBrowserActivity.h();
        Intent browser = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
        GalleryView.hostActivity.startActivity(browser);
    }
}
