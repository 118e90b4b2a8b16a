/*
 * Touch handler for a list button that highlights on press and, on release, restores black, flips
 * the shared DocumentsListView.editModeActive flag and trims the front of the list's items.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class ListToggleTouchListener implements View.OnTouchListener {
    final DocumentsListView list;

    ListToggleTouchListener(DocumentsListView view) {
        this.list = view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.BLACK);
                // The flag is static, so the flip is seen by every DocumentsListView, not only
                // this listener's list.
                DocumentsListView.editModeActive = !DocumentsListView.editModeActive;
                // One entry is removed on every toggle while the list is non-empty.
                if (!list.items.isEmpty()) {
                    list.items.remove(0);
                }
                break;
            default:
                handled = false;
        }

        return handled;
    }

}
