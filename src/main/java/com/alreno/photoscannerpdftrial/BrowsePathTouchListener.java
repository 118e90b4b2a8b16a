/*
 * Touch handler for the Browse entry of a dialog: the entry is tinted while pressed, and on
 * release the dialog closes, an event is logged through MainScreen and the folder browser activity
 * starts in its save-PDF mode.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

/**
 * "Browse": closes the dialog and opens the folder browser to choose where the PDF is saved.
 */
class BrowsePathTouchListener implements View.OnTouchListener {
    final GalleryView gallery;
    final AlertDialog dialog;

    BrowsePathTouchListener(GalleryView gallery, AlertDialog dialog) {
        this.gallery = gallery;
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on the down event claims the gesture, so the matching up event is
            // delivered here as well.
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.TRANSPARENT);
                dialog.dismiss();
                MainScreen.logFlurryEvent("Browse path for PDF click from general menu");
                // The mode is handed over through a static field rather than the intent, and is
                // set before startActivity so it is already in place when the browser starts.
                BaseBrowserActivity.a_3 = org.vudroid.core.v.SAVE_PDF_DOCUMENT;
                Intent browser = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
                GalleryView.hostActivity.startActivity(browser);
                return true;
        }
        // Moves and any other actions are not consumed.
        return false;
    }
}
