/*
 * Touch handler for the signature editor's Back button: on release it discards the drawing and
 * returns the editor to freehand creation.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class CancelTouchListener implements View.OnTouchListener {

    final SignatureEditor owner;

    CancelTouchListener(SignatureEditor owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean result = true;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                owner.signature.resetToDefaults();
                // Resetting the signature, switching to SIGN_CREATE and showing the edit buttons
                // together reverse what activate() does when it enters placement, so the next
                // draw() shows the blank grey drawing surface again.
                owner.mode = SignMode.SIGN_CREATE;
                owner.showEditButtons();
                PhotoEditorView.instance.invalidate();
                break;
            }
            default: {
                result = false;
                break;
            }
        }

        return result;
    }
}
