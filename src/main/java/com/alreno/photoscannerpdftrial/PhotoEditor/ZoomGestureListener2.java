/*
 * Turns double taps on the editor view into zoom changes for PaintEditorTool's contourZoom, and
 * claims every down event so the detector keeps receiving the gesture.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener2 extends GestureDetector.SimpleOnGestureListener{
    private final PaintEditorTool owner;
    ZoomGestureListener2(PaintEditorTool owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Double tap toggles: when zoomed in it animates back to fit, otherwise it starts a zoom
        // at the tap point using the fitted image size and origin.
        if (owner.contourZoom.zoomedIn)
            owner.contourZoom.animateToFit();
        else
            owner.contourZoom.startZoomAnimation(e.getX(), e.getY(), PhotoEditorView.photoContour.fittedWidth, PhotoEditorView.photoContour.fittedHeight, PhotoEditorView.photoContour.transform.origin, 10);
        return true;
    }
}
