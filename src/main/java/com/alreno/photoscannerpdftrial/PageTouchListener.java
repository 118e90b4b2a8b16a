/*
 * Uses the same press and release pattern as the other toolbar buttons. A press highlights the
 * button and arms exit outside edit mode. A release clears the highlight and, outside edit mode,
 * passes the touched view to gallery.onSelectView.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pages button: opens the OCR/save menu of the document's pages.
 */
class PageTouchListener implements View.OnTouchListener {
    final GalleryView gallery;

    PageTouchListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!EditModeView.editing)
                    MainScreen.exitArmed = true;
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.TRANSPARENT);
                if (!EditModeView.editing) {
                    // In edit mode the highlight still toggles, but nothing opens.
                    gallery.onSelectView(v);
                }
                return true;
        }
        return false;
    }
}
