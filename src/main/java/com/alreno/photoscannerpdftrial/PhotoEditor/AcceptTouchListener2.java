/*
 * Touch handler for one toolbar button of the signature editor. Pressing tints the button with the
 * pushed colour. Releasing restores black, calls increaseStrokeWidth on the editor's signature and
 * redraws the editor view.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class AcceptTouchListener2 implements View.OnTouchListener {

    final SignatureEditor owner;

    AcceptTouchListener2(SignatureEditor owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // DOWN must return true, or the view would not receive the matching UP; every other action
        // reports false.
        boolean result = true;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                owner.signature.increaseStrokeWidth();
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
