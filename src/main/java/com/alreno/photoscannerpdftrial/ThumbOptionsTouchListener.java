package com.alreno.photoscannerpdftrial;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens the page menu as soon as a row's options area is pressed.
 */
class ThumbOptionsTouchListener implements View.OnTouchListener {
    final GalleryAdapter adapter;
    private final int position;
    private final ScanPage item;
    private final View itemView;
    private final ViewGroup parent;

    ThumbOptionsTouchListener(GalleryAdapter adapter, int position, ScanPage item, View itemView, ViewGroup parent) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
        this.itemView = itemView;
        this.parent = parent;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                adapter.gallery.showGalleryItemMenu(v, position, adapter.items, item, itemView, parent, event);
            }
            break;
        }
        // Always returns false, so the event is left to the view's own handling. The menu still
        // opens on every press.
        return false;
    }
}
