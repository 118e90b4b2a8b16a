package com.alreno.photoscannerpdftrial.ForDimensions;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener for the {@link Dimensions} view.
 *
 * <p>A double tap starts the worker thread while zoomed in, and otherwise
 * zooms in at the tap location.</p>
 */
class DimensionsGestureListener extends GestureDetector.SimpleOnGestureListener {
    final Dimensions owner;
    DimensionsGestureListener(Dimensions dimensions) {
        super();
        this.owner = dimensions;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // ZoomOutRunnable clears this only at the end of its animation.
        if (Dimensions.isCropDragging) {
            owner.startWorkerThread();
        } else {
            Dimensions.access$200(owner, event.getX(), event.getY());
        }
        return true;
    }
}
