/*
 * On release, turns the touched view's background black and selects perspective mode if the
 * perspective button is unchecked; otherwise it switches to rect mode. ACTION_DOWN is consumed so
 * the release is delivered, and all other actions are left unhandled.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class PerspectiveModeTouchListener implements View.OnTouchListener {

    final CropEditor owner;

    PerspectiveModeTouchListener(CropEditor owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        boolean handled = true;
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                break;

            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);

                if (!owner.perspectiveButton.isChecked()) owner.selectPerspectiveMode();
                else owner.selectRectMode();
                break;

            default:
                handled = false;
        }

        return handled;
    }
}
