/*
 * Gives a button press feedback and opens the paint tool's colour picker. A press tints it with
 * the pushBtn colour, and release turns it black and calls openColorPicker on the held PaintTool.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ButtonTouchListener implements View.OnTouchListener {

    final PaintTool editor;
    ButtonTouchListener(PaintTool editor_){
        editor = editor_;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // getAction is compared unmasked, so only the plain single-pointer DOWN and UP codes match
        // these cases.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                return true;

            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(Color.BLACK);
                editor.openColorPicker();
                return true;
            }

            default:
                return false;
        }
    }
}
