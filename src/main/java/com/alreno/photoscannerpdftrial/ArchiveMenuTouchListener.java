/*
 * Handles presses on the archive entry of the general menu. A press highlights the view and,
 * outside edit mode, sets MainScreen.exitArmed. A release outside edit mode refreshes the document
 * list if a refresh is pending, hides the PDF settings panel, logs the click and starts
 * DocumentsActivity. In edit mode a release only resets the background.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ArchiveMenuTouchListener implements View.OnTouchListener {
    final GalleryView gallery;

    ArchiveMenuTouchListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for the press keeps the release coming to this view; every other action
        // returns false and is left unhandled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!EditModeView.editing) {
                    MainScreen.exitArmed = true;
                }
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
            }
            return true;
            case MotionEvent.ACTION_UP: {
                if (!EditModeView.editing) {
                    // listenerEnabled works as a one-shot flag: the list is refreshed once and the
                    // flag cleared, so later releases skip the refresh.
                    if (gallery.listenerEnabled) {
                        GalleryView.documentAdapter.notifyDataSetChanged();
                        gallery.listenerEnabled = false;
                    }
                    v.setBackgroundColor(0xFF000000);
                    if (v == gallery.findViewById(R.id.fiveLine)) {
                        v.setBackgroundColor(gallery.getResources().getColor(
                                android.R.color.transparent));
                    }
                    if (GalleryView.pdfSettingsView.getVisibility() == View.VISIBLE)
                        GalleryView.pdfSettingsView.setVisibility(View.INVISIBLE);
                    MainScreen.logFlurryEvent("Archive btn click from general menu");
                    Intent intent = new Intent(gallery.getContext(), DocumentsActivity.class);
                    gallery.getContext().startActivity(intent);
                } else
                    v.setBackgroundColor(0xFF000000);

            }
            return true;
        }
        return false;
    }
}
