/*
 * Turns gestures on the text frame into EditTextImage actions. A long press, when
 * EditModeView.textEditEnabled is set and editState is 1, moves inputField to handles[3], shows it
 * with the soft keyboard and sets editState to 3. A double tap undoes the zoom if one is active,
 * or otherwise moves the text to the tap point.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

class EditTextGestureListener extends GestureDetector.SimpleOnGestureListener {

    final EditTextImage editText;

    EditTextGestureListener(EditTextImage editText) {
        this.editText = editText;
    }

    // holding events

    @Override
    public void onLongPress(MotionEvent e) { // called after holding the finger in place
        if(EditModeView.textEditEnabled) {

            // Other edit states ignore the long press, so a second press after the switch to 3
            // does nothing.
            if (editText.editState == 1) {

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) editText.inputField.getLayoutParams();
                // The field's top-left margins come from handles[3], truncated to whole pixels.
                lp.leftMargin = (int) (editText.handles[3].x);
                lp.topMargin = (int) (editText.handles[3].y);
                editText.inputField.setLayoutParams(lp); // set position

                //////////////////////  SHOW INPUT FIELD /////////////////////
                editText.inputField.setBackgroundColor(Color.TRANSPARENT); // transparent background

                if (editText.inputField.getVisibility() == View.INVISIBLE)
                    editText.inputField.setVisibility(View.VISIBLE); // show text input field

                editText.inputField.setFocusable(true);
                editText.inputField.setFocusableInTouchMode(true);
                editText.inputField.setHorizontalFadingEdgeEnabled(false);

                // The cursor is moved only when the saved text has at least one character.
                if(editText.savedText != null) {
                    if (editText.savedText.length() > 0) editText.inputField.setSelection(editText.savedText.length()); // set cursor after the last saved char (for editing)
                }

                editText.inputField.setTextColor(MainScreen.editModeView.getContext().getResources().getColor(R.color.frameTextSignMode)); // set sign mode text color
                editText.inputField.requestFocus();
                editText.inputField.setCursorVisible(true);

                InputMethodManager imm = (InputMethodManager) MainScreen.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
                imm.showSoftInput(editText.inputField, InputMethodManager.SHOW_FORCED);
                ////////////////////////////////////////////////////////////////

                editText.editState = 3;

                // The layout is rebuilt and the whole view redrawn so the frame shows the new
                // editing state.
                editText.refreshTextLayout();
                EditModeView.view.invalidate();
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true consumes the down event, which keeps the rest of the gesture coming to
        // the detector so the long-press and double-tap callbacks can fire.
        return true;
    }

    // double tapping events
    @Override
    public boolean onDoubleTap(MotionEvent e) {

        // The tap's view coordinates are used only when no zoom is active.
        if(editText.transformed)
            editText.resetTransform();
        else editText.placeTextAt(e.getX(), e.getY());

        return true;
    }
}
