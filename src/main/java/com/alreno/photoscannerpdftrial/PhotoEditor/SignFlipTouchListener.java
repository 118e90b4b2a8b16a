/*
 * Handles touches on a signature mirror button. A press paints the pushBtn colour taken from
 * PhotoEditorView.instance's resources. A release restores black and calls
 * SignatureEditor.transformSignature. The flip axis is fixed at construction, so each instance
 * serves one button.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

/**
 * Signature toolbar button: each tap mirrors the drawn signature, left to right when horizontal
 * is set, otherwise top to bottom.
 */
class SignFlipTouchListener implements View.OnTouchListener {

    final SignatureEditor owner;
    final boolean horizontal;

    SignFlipTouchListener(SignatureEditor owner, boolean horizontal) {
        this.owner = owner;
        this.horizontal = horizontal;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        boolean result = true;

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The colour is read through the static PhotoEditorView.instance, which must be
                // set before the button can be pressed.
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                // The first argument stays 0 and one of the other two becomes -1: the second one
                // when horizontal, the third one otherwise.
                if (horizontal)
                    owner.transformSignature(0.0f, -1.0f, 1.0f);
                else
                    owner.transformSignature(0.0f, 1.0f, -1.0f);
                break;
            }
            default: {
                // Unhandled actions return false, so they are not consumed.
                result = false;
                break;
            }
        }

        return result;
    }
}
