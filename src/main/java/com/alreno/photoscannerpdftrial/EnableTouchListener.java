/*
 * Re-enables the touched view on every touch event and returns false, so the view's own touch and
 * click handling still runs afterwards.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MotionEvent;
import android.view.View;

class EnableTouchListener implements View.OnTouchListener {
    final GalleryView galleryView;

    EnableTouchListener(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.setEnabled(true);
        return false;
    }
}
