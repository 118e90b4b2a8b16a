/*
 * Gives the undo button press feedback and its action. Touching down tints the button with the
 * pushBtn colour. Releasing restores black, calls revertEdits on the owning PaintEditorTool and
 * redraws the editor view. Down and up return true; other actions return false and fall through to
 * the view's own touch handling.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class UndoButtonTouchListener2 implements View.OnTouchListener {
    private final PaintEditorTool owner;

    UndoButtonTouchListener2(PaintEditorTool owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result;
        switch (motionEvent.getAction()){
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                result = true;
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.BLACK);
                owner.revertEdits();
                PhotoEditorView.instance.invalidate();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }
}
