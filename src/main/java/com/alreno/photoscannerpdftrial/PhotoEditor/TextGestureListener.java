/*
 * Routes gestures on the sign text into the text sign editor's zoom and editing state. Double taps
 * go to the editor's contour fitter. A long press acts only in MOVE mode: it places the text field
 * at the sign's corner, shows the keyboard and switches the editor to INPUTING.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.photomyne.albumscanner.R;

/**
 * Gestures on the sign text: a double tap toggles zoom, and a long press starts text
 * input.
 */
class TextGestureListener extends GestureDetector.SimpleOnGestureListener {

    final TextSignEditor te;

    TextGestureListener(TextSignEditor te){
        this.te = te;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets the detector go on to report taps and long presses.
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Zoomed in, a double tap animates back to fit; otherwise it zooms in around the tap.
        if(te.contourFitter.zoomedIn)
            te.contourFitter.animateToFit();
        else
            te.contourFitter.startZoomAnimation(e.getX(), e.getY(), PhotoEditorView.photoContour.fittedWidth, PhotoEditorView.photoContour.fittedHeight, PhotoEditorView.photoContour.transform.origin, 10);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e){
        if(te.mode == TouchMode.MOVE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) te.editText.getLayoutParams();
            // The field's top-left margins come from corners[3], truncated to whole pixels.
            lp.leftMargin = (int) te.corners[3].x;
            lp.topMargin = (int) te.corners[3].y;
            te.editText.setLayoutParams(lp);
            // Color 0 is fully transparent, so the image shows through the field.
            te.editText.setBackgroundColor(0);
            if (te.editText.getVisibility() == View.INVISIBLE)
                te.editText.setVisibility(View.VISIBLE);
            // The field must be focusable in touch mode for requestFocus below to take focus.
            te.editText.setFocusable(true);
            te.editText.setFocusableInTouchMode(true);
            te.editText.setHorizontalFadingEdgeEnabled(false);
            if (te.text != null && te.text.length() > 0) {
                te.editText.setSelection(te.text.length());
            }
            te.editText.setTextColor(PhotoEditorView.instance.getContext().getResources().getColor(R.color.frameTextSignMode));
            te.editText.requestFocus();
            te.editText.setCursorVisible(true);
            ((InputMethodManager) PhotoEditorActivity.instance.getSystemService("input_method")).showSoftInput(te.editText, 2);
            // Once in INPUTING, further long presses do nothing until the mode returns to MOVE.
            te.mode = TouchMode.INPUTING;
            te.fitText();
            PhotoEditorView.instance.invalidate();
        }
    }

}
