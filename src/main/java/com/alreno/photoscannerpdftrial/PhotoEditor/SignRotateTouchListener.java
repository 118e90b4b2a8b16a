/*
 * Handles touches on the signature rotate button. A press shows the pushBtn colour and a release
 * restores black. It makes the same transformSignature call as the flip button, but with 90
 * instead of 0.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

/**
 * Signature toolbar button: each tap turns the drawn signature a quarter turn clockwise.
 */
class SignRotateTouchListener implements View.OnTouchListener {

    final SignatureEditor owner;

    SignRotateTouchListener(SignatureEditor owner) {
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
                // Both scale arguments are 1, so the signature turns without being mirrored; the
                // flip button passes 0 here with one scale set to -1.
                owner.transformSignature(90.0f, 1.0f, 1.0f);
                break;
            }
            default: {
                // ACTION_MOVE and any other action return false, so they are not consumed.
                result = false;
                break;
            }
        }

        return result;
    }
}
