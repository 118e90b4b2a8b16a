/*
 * Maps a two-finger pinch to the camera's integer zoom index. onScaleBegin stores the starting
 * finger span and the current zoom index on the shared ContourView. Each later onScale turns the
 * span change since then into an offset from that stored index, clamps the result and writes it to
 * the static camera parameters.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.view.ScaleGestureDetector;

class CameraPinchZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
    final ContourView view;

    CameraPinchZoomListener(ContourView contourView) {
        this.view = contourView;
    }


    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float span = scaleGestureDetector.getCurrentSpan();
        // A span change of half the view width moves the zoom by maxZoom. For example, with
        // maxZoom 30 and width 1080, spreading the fingers 270 px adds 15 steps.
        float currentSpan = (float) view.maxZoom * (span - view.pinchScale) / (0.5f * (float) view.getWidth());
        // currentZoom holds the camera zoom index read in onScaleBegin.
        float zoom = view.currentZoom + currentSpan;
        if (zoom < 0.0f){
            zoom = 0.0f;
        }
        if (zoom > (float) view.maxZoom){
            zoom = (float) view.maxZoom;
        }
        // The value is clamped to 0..maxZoom first and then truncated, so 14.9 becomes index 14.
        CameraAlrenoActivity.cameraParameters.setZoom((int) zoom);
        CameraAlrenoActivity.camera.setParameters(CameraAlrenoActivity.cameraParameters);
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        view.pinchScale = scaleGestureDetector.getCurrentSpan();
        // Each gesture starts from the camera's real current index, so offsets are never added to
        // earlier pinches.
        view.currentZoom = CameraAlrenoActivity.cameraParameters.getZoom();
        view.isTouchDown = false;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        // no action needed at the end of scaling
    }
}
