/*
 * Touch handler for the pager's back button. Pressing tints the view with pushBtn and releasing
 * restores black. On release it either cancels a running OCR or, when ocrDone is false, closes the
 * activity.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class BackButtonTouchListener implements View.OnTouchListener {
    final PagerActivity activity;

    BackButtonTouchListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                // When ocrDone is true but ocrRunning is false, a release does nothing more and
                // the screen stays open.
                if(activity.ocrManager.ocrDone){
                    if(activity.ocrManager.ocrRunning)
                        activity.ocrManager.cancel();
                }else
                    activity.finish();
                break;
            // Move and cancel events return false, so they are not consumed.
            default: return false;
        }
        return true;
    }
}
