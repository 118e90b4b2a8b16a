/*
 * Double-tap zoom toggle for SignatureEditor's contourHelper. When zoomed in, a double tap
 * animates back to fit; otherwise it zooms toward the tap point using the fitted photo size and
 * origin.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SignatureEditor controller;
    ZoomGestureListener(SignatureEditor controller) {this.controller = controller;}

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event keeps the detector reporting the gesture, which double-tap
        // detection depends on.
        return true;
    }
    @Override
    public  boolean onDoubleTap(MotionEvent e){
        if (controller.contourHelper.zoomedIn)
            controller.contourHelper.animateToFit();
        else
            controller.contourHelper.startZoomAnimation(e.getX(), e.getY(), PhotoEditorView.photoContour.fittedWidth, PhotoEditorView.photoContour.fittedHeight, PhotoEditorView.photoContour.transform.origin, 10);

        return true;
    }
}
