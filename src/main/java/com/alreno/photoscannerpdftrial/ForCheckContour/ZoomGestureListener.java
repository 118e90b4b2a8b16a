/*
 * Turns a double tap into a zoom toggle: when zoomed in it animates back to fit, otherwise it
 * zooms to level 10 around the tap point.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    final ImageZoomer owner;

    ZoomGestureListener(ImageZoomer foo){
        owner = foo;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (owner.zoomedIn) {
            owner.animateToFit();
        } else {
            // The fitted size and origin let startZoomAnimation map the tap position into image
            // pixels.
            owner.startZoomAnimation(e.getX(),e.getY(), owner.imageSpec.fittedWidth, owner.imageSpec.fittedHeight,owner.imageSpec.transform.origin,10);
        }
        return true;
    }
}
