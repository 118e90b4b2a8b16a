/*
 * Touch handler for a sign editor button. Touch down shows the pressed color, and release restores
 * black and calls the editor's zoomIn. Other actions return false and go unhandled.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ToolButtonTouchListener implements View.OnTouchListener {
    final TextSignEditor te;

    ToolButtonTouchListener(TextSignEditor te){
        this.te = te;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                // Reads the color through the static editor view instance, which must already
                // exist.
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                te.zoomIn();
                break;
            }
            default: result = false;
        }
        return result;
    }
}
