/*
 * Touch handler for a list button: down paints the highlight color, and up paints black and calls
 * the static DocumentsListView.handleBack, so the action fires on release, not on press.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class ListActionTouchListener implements View.OnTouchListener {
    final DocumentsListView list;

    ListActionTouchListener(DocumentsListView documentsListView) {
        this.list = documentsListView;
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
                DocumentsListView.handleBack();
                break;
            // Moves and other actions return false and are not consumed.
            default:
                handled = false;
        }

        return handled;
    }

}
