/*
 * Touch handler for the menu button. Pressing paints a fixed highlight color. Releasing restores
 * black and opens the activity's share menu on the button.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class MenuButtonTouchListener implements View.OnTouchListener {
    final PagerActivity activity;

    MenuButtonTouchListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                activity.showShareMenu(v);
                break;
            // Other actions, including cancel, return false and are left unconsumed.
            default: return false;
        }
        return true;
    }
}
