/*
 * Touch listener for the save-text control. Pressing tints it light blue; lifting restores black
 * and starts an OpenSaveTextTask, which reaches the edited text through this listener's activity
 * field.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class SaveTextTouchListener implements View.OnTouchListener {
    final EditOCRTextActivity activity;

    SaveTextTouchListener(EditOCRTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            }
            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(Color.BLACK);
                new OpenSaveTextTask(this).execute();
                return true;
            }
            // Other actions are not consumed.
            default:
                return false;
        }
    }


}
