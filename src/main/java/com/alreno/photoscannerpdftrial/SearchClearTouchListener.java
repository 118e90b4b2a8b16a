/*
 * Touch handler for the search clear button. Release hides the soft keyboard from whichever view
 * holds focus, empties DocumentsActivity.searchEditText, refreshes the shared document adapter and
 * hides searchCover.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SearchClearTouchListener implements View.OnTouchListener {
    final DocumentsActivity activity;

    SearchClearTouchListener(DocumentsActivity documentsActivity) {
        this.activity = documentsActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // handled starts false, so only down and up are consumed; other actions fall through
        // unhandled.
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handled = true;
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                handled = true;
                view.setBackgroundColor(Color.parseColor("#212121"));
                // The focused view may be null when nothing holds focus, in which case the
                // keyboard step is skipped.
                View v = DocumentsActivity.instance.getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                DocumentsActivity.searchEditText.setText("");
                GalleryView.documentAdapter.notifyDataSetChanged();
                DocumentsActivity.searchCover.setVisibility(View.INVISIBLE);
        }

        return handled;
    }
}
