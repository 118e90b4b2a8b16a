/*
 * Maps a two-finger pinch to a continuous zoom factor for the newer camera path. onScaleBegin
 * stores the starting span and the current scaleFactor as zoomRatio on the shared ContourView.
 * Each onScale adds an offset derived from the span change to that baseline, clamps it to
 * 1..maxZoom, keeps it in scaleFactor and passes it to NewApiAlrenoCameraActivity.setZoom.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.view.ScaleGestureDetector;

import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;

class ContourPinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ContourView view;

    ContourPinchZoomListener(ContourView contourView) {
        this.view = contourView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float span = scaleGestureDetector.getCurrentSpan();
        // A span change of a full view width moves the factor by maxZoom. For example, with
        // maxZoom 8 and width 1080, spreading the fingers 540 px adds 4.
        float currentSpan = (float) view.maxZoom * (span - view.pinchScale) / (1.0f * (float) view.getWidth());
        // zoomRatio holds the zoom level saved in onScaleBegin.
        view.scaleFactor = view.zoomRatio + currentSpan;

        // The lower bound is 1.0, unlike the index-based listener, because this value is a ratio
        // in which 1 means no zoom.
        if (view.scaleFactor < 1.0f) {
            view.scaleFactor = 1.0f;
        }
        if (view.scaleFactor > (float) view.maxZoom) {
            view.scaleFactor = (float) view.maxZoom;
        }

        NewApiAlrenoCameraActivity.setZoom(view.scaleFactor);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        view.pinchScale = scaleGestureDetector.getCurrentSpan();
        // Snapshotting scaleFactor here keeps each onScale relative to the start of this gesture
        // rather than adding up across events.
        view.zoomRatio = view.scaleFactor;
        view.isTouchDown = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        // no action needed when scaling ends
    }
}
