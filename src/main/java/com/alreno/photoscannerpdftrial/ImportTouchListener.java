/*
 * Handles presses on the import entry of the general menu. A press highlights the view and,
 * outside edit mode, sets MainScreen.exitArmed. A release clears the background and, once the
 * gallery is initialized, logs the click and opens the gallery's open menu.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class ImportTouchListener implements View.OnTouchListener {
    final GalleryView gallery;

    ImportTouchListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!EditModeView.editing) {
                    MainScreen.exitArmed = true;
                }
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
            }
            return true;
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(gallery.getResources().getColor(
                        android.R.color.transparent));
                // Before initialization a release only clears the highlight.
                if (gallery.initialized) {
                    MainScreen.logFlurryEvent("Import btn click from general menu");
                    gallery.showOpenMenu(v);
                }
            }
            return true;
        }
        return false;
    }
}
