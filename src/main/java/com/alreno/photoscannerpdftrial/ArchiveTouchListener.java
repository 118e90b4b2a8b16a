/*
 * Handles presses on an archive button: a press highlights it, and a release restores the gray
 * background, refreshes the document list once if listenerEnabled is set, hides the PDF settings
 * panel when it is shown, logs the click and starts DocumentsActivity. Unlike
 * ArchiveMenuTouchListener, it neither checks edit mode nor sets exitArmed.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ArchiveTouchListener implements View.OnTouchListener {
    final GalleryView gallery;

    ArchiveTouchListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only press and release are consumed; consuming the press is what delivers the release
        // here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
            }
            return true;
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(gallery.getResources().getColor(
                        R.color.grayTopOfDocs));
                if (gallery.listenerEnabled) {
                    GalleryView.documentAdapter.notifyDataSetChanged();
                    gallery.listenerEnabled = false;
                }
                if (GalleryView.pdfSettingsView.getVisibility() == View.VISIBLE)
                    GalleryView.pdfSettingsView.setVisibility(View.INVISIBLE);
                MainScreen.logFlurryEvent("Archive btn click from general menu");

                Intent intent = new Intent(gallery.getContext(), DocumentsActivity.class);
                gallery.getContext().startActivity(intent);
            }
            return true;
        }
        return false;
    }
}
