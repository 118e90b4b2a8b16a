/*
 * Gives a view pressed feedback and, on release, leaves selection mode: a touch down paints the
 * background light blue, and a touch up paints it black and calls the static
 * DocumentsActivity.exitSelectionMode. Other actions return false and are not consumed.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class BackButtonTouchListener implements View.OnTouchListener {
    final DocumentsActivity activity;

    BackButtonTouchListener(DocumentsActivity activity) {
        this.activity=activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean result = true;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                DocumentsActivity.exitSelectionMode();
                break;
            default:
                result = false;
        }

        return result;
    }
}
