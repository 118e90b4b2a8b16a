/*
 * Lets the user choose the image save path from settings, but only while the gallery has no pages.
 * Otherwise it shows an explanatory dialog instead of the browser.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.photomyne.albumscanner.R;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

class ChooseSavePathListener implements View.OnClickListener {
    final PDFSettingsView settingsView;

    ChooseSavePathListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        // With pageCount 0 the browser opens in CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS mode. With,
        // say, 3 pages only the dialog appears.
        if (GalleryView.pageCount == 0) {
            BaseBrowserActivity.a_3 = org.vudroid.core.v.CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS;
            MainBrowserActivity.h();
            Intent browser = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
            GalleryView.hostActivity.startActivity(browser);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainScreen.currentActivity);
            builder.setTitle(R.string.instrToSetNewPath);
            builder.setMessage(R.string.instrToSetNewPathMessage);
            // The OK button's listener has an empty body, so pressing OK only closes the dialog.
            builder.setPositiveButton(settingsView.getContext().getString(R.string.Ok), new SavePathDialogOkListener(this));
            builder.show();
        }
    }
}
