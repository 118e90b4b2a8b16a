/*
 * Touch listener that gives a view pressed-state feedback and opens the exit dialog. Pressing
 * paints the view light blue; lifting restores black and calls showExitDialog on the stored
 * activity.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class HighlightTouchListener implements View.OnTouchListener {
    final EditOCRTextActivity activity;

    HighlightTouchListener(EditOCRTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            }
            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(Color.BLACK);
                activity.showExitDialog();
                return true;
            }
            // Move and other actions are not consumed and leave the colour unchanged.
            default:
                return false;
        }
    }
}
