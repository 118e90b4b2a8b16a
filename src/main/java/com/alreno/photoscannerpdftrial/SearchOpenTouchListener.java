/*
 * Touch handler for the search button. Release shows searchCover, sets the Search hint, focuses
 * DocumentsActivity.searchEditText and asks the input method to show the keyboard for it.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchOpenTouchListener implements View.OnTouchListener {
    final DocumentsActivity activity;

    SearchOpenTouchListener(DocumentsActivity documentsActivity) {
        this.activity = documentsActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Down and up both return true; other actions return false.
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handled = true;
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.parseColor("#212121"));
                DocumentsActivity.searchCover.setVisibility(View.VISIBLE);
                DocumentsActivity.searchEditText.setHint("Search");
                // Focus comes first since showSoftInput works on a view that has input focus.
                DocumentsActivity.searchEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(DocumentsActivity.searchEditText, 1);
                handled = true;
        }

        return handled;
    }
}
