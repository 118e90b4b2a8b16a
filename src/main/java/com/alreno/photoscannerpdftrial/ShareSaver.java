/*
 * Touch listener for a panel button: it tints the view while pressed and, when the finger lifts,
 * resets the tint and opens DocumentsActivity from the panel's context.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Search button of the documents panel: highlights while pressed and opens the archive screen,
 * which holds the search.
 */
class ShareSaver implements View.OnTouchListener {
    final DocumentsListView documentsListView;

    ShareSaver(DocumentsListView documentsListView) {
        this.documentsListView = documentsListView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // ACTION_DOWN has to return true to claim the gesture; otherwise the ACTION_UP that starts
        // the activity is not delivered here. Other actions return false and change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.parseColor("#212121"));
                documentsListView.getContext().startActivity(new Intent(documentsListView.getContext(), DocumentsActivity.class));
                return true;
            default:
                return false;
        }
    }
}
