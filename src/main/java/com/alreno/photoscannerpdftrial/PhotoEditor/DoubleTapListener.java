package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.view.GestureDetector;
import android.view.MotionEvent;

class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final PaintTool editor;
    DoubleTapListener(PaintTool editor_){
        editor = editor_;
    }

    /**
     * Must return true, or the GestureDetector drops the gesture and onDoubleTap never fires.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap toggles: zoomed in, it animates back to fit; otherwise it zooms in around
        // the tap point.
        if(editor.contourDetector.zoomedIn){
            editor.contourDetector.animateToFit();
        } else {
            editor.contourDetector.startZoomAnimation(
                    e.getX(), e.getY(),
                    PhotoEditorView.photoContour.fittedWidth, PhotoEditorView.photoContour.fittedHeight,
                    PhotoEditorView.photoContour.transform.origin,
                    10
            );
        }
        return true;
    }
}
