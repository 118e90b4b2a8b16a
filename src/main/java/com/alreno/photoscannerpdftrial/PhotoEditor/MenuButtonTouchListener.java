/*
 * Touch handler for the menu button. Touch down paints the pressed color, and release restores
 * black and finishes the photo editor activity. Any other action returns false, so it is left
 * unhandled.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class MenuButtonTouchListener implements View.OnTouchListener {
    final PhotoEditorActivity pea;

    MenuButtonTouchListener(PhotoEditorActivity a){
        pea = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // True marks down and up as consumed; only the default branch clears it.
        boolean result = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(pea.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                pea.finishActivity();
                break;
            }
            default: result = false;
        }
        return result;
    }
}
