/*
 * Gives a toolbar button press-style behaviour: the view is tinted with pushBtn while held. On
 * release it turns black, PaintTool.clearPaint calls thin on the current stroke, and the view
 * redraws. PaintTool binds this listener to the toolbar child at index 6.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class UndoTouchListener implements View.OnTouchListener {
    final PaintTool tool;
    UndoTouchListener(PaintTool tool) {
        this.tool = tool;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.BLACK);
                tool.clearPaint();
                PhotoEditorView.instance.invalidate();
                break;
            default:
                // Other actions are left unconsumed, and ACTION_UP still arrives because
                // ACTION_DOWN returned true.
                result = false;
                break;
        }
        return result;
    }

}
