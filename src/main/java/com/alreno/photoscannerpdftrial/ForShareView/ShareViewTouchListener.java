/*
 * Forwards each touch on the view it is attached to into the activity's shareView, which handles
 * the gesture in onTouchContour.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pinch, double tap and pan on the shown image.
 */
class ShareViewTouchListener implements View.OnTouchListener {
    final ShareImageActivity activity;

    ShareViewTouchListener(ShareImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The value returned here decides whether the rest of the gesture reaches this listener.
        return activity.shareView.onTouchContour(event);
    }
}
