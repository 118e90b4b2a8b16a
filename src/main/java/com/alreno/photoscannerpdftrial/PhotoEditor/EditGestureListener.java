/*
 * Double-tap zoom toggle for the overlay tool. When zoomed in, a double tap animates back to fit;
 * otherwise it starts a zoom animation toward the tap point, using the fitted photo size and
 * origin.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class EditGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PerspectiveCropOverlay editor;
    EditGestureListener(PerspectiveCropOverlay editor) { this.editor = editor; }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true claims the down event, so the detector keeps reporting the gesture that
        // double-tap detection needs.
        return true;
    }
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if(editor.contourDetector.zoomedIn) editor.contourDetector.animateToFit();
        else editor.contourDetector.startZoomAnimation(e.getX(), e.getY(), PhotoEditorView.photoContour.fittedWidth, PhotoEditorView.photoContour.fittedHeight, PhotoEditorView.photoContour.transform.origin, 10);
        return  true;
    }
}
