/*
 * Touch handler for the accept button of ContourControls. Pressing tints the button with the
 * pushBtn color. Releasing turns it black and then calls acceptContour, unless the contour is
 * still animating, in which case a short "waiting..." toast is shown instead. Only down and up are
 * consumed; every other action returns false.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

class AcceptTouchListener implements View.OnTouchListener {
    final ContourControls owner;

    AcceptTouchListener(ContourControls owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                if (!owner.contour.isAnimating)
                    owner.acceptContour();
                else
                    SingleToast.show(PhotoEditorView.instance.getContext(), "waiting...", Toast.LENGTH_SHORT);
                break;
            }
            default:{
                result = false;
                break;
            }
        }

        return result;
    }
}
