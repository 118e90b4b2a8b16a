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
        // A double tap toggles: it resets an active detector, and otherwise starts one at the tap
        // point in image space.
        if(editor.contourDetector.isActive){
            editor.contourDetector.reset();
        } else {
            editor.contourDetector.handleTap(
                    e.getX(), e.getY(),
                    PhotoEditorView.photoContour.imageWidth, PhotoEditorView.photoContour.imageHeight,
                    PhotoEditorView.photoContour.viewport.matrix,
                    10
            );
        }
        return true;
    }
}
