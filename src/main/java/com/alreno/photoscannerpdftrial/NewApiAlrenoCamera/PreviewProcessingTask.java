/*
 * Processes one 320×240 preview frame off the UI thread to find and track the document outline.
 * While not ready, processFrame blurs the frame, detects lines and asks captureState for a quad;
 * once ready, it only refines the previous quad. runDetection updates the shared cameraReady flag
 * and publishes 0 on gaining readiness and 1 on losing it. onPostExecute draws the result, and
 * activity.contourFinder carries the quad in image coordinates between frames.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.os.AsyncTask;
import android.util.Log;

import boofcv.alg.filter.blur.BlurImageOps;
import boofcv.core.encoding.ConvertNV21;

import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourQuad;
import com.alreno.photoscannerpdftrial.AlrenoCamera.EdgeSampler;
import com.alreno.photoscannerpdftrial.AlrenoCamera.FrameBuffers;
import com.alreno.photoscannerpdftrial.Utils.QuadCornerSorter;

import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

class PreviewProcessingTask extends AsyncTask<byte[], Integer, Void> {
    final NewApiAlrenoCameraActivity activity;

    PreviewProcessingTask(NewApiAlrenoCameraActivity activity) {
        this.activity = activity;
    }

    /**
     * fullSearch is false for a fresh detection and true when refining the quad carried over from
     * the previous frame.
     */
    private void runDetection(boolean fullSearch) {
        QuadCornerSorter.sortCorners(activity.contourFinder);
        activity.contourFinder.computeSidesAndAngles();

        boolean overlap = activity.frameProcessor.refineLines(
                activity.contourFinder,
                activity.contourTracker,
                320.0f,
                240.0f,
                fullSearch);

        // Recomputed so isValid judges the quad as it stands after refineLines.
        activity.contourFinder.computeSidesAndAngles();

        // An invalid quad ends tracking. If it had been ready, the loss is published once and the
        // history is reset; the quad is dropped either way.
        if (!activity.contourFinder.isValid()) {
            if(NewApiAlrenoCameraActivity.cameraReady) {
                publishProgress(1);
                activity.captureState.history.reset();
                NewApiAlrenoCameraActivity.cameraReady = false;
            }
            activity.contourFinder = null;
        }
        else if(overlap && NewApiAlrenoCameraActivity.cameraReady) {
            publishProgress(1);
            activity.captureState.history.reset();
            NewApiAlrenoCameraActivity.cameraReady = false;
        }
        else {
            boolean temporaryReady = NewApiAlrenoCameraActivity.cameraReady;

            if (NewApiAlrenoCameraActivity.cameraReady) {
                NewApiAlrenoCameraActivity.cameraReady = activity.captureState.acceptQuad(activity.contourFinder);
            }
            else {
                // A false second flag drops the quad and skips the rest, including any transition
                // publish.
                boolean[] trackFlags = activity.captureState.trackQuad(activity.contourFinder);
                NewApiAlrenoCameraActivity.cameraReady = trackFlags[0];
                if(!trackFlags[1]){
                    activity.contourFinder = null;
                    return;
                }
            }
            if (!temporaryReady && NewApiAlrenoCameraActivity.cameraReady) {
                activity.captureState.setLastQuad(activity.contourFinder);
                publishProgress(0);
            }
            if (temporaryReady && !NewApiAlrenoCameraActivity.cameraReady) {
                publishProgress(1);
            }
            // Working in screen coordinates lets sortCorners order the corners as drawn, and
            // cornerPoints keep that screen copy. toImageQuad then maps back exactly, so
            // contourFinder stays in image space.
            activity.captureState.toScreenQuad(activity.contourFinder, NewApiAlrenoCameraActivity.contourView.getWidth());
            QuadCornerSorter.sortCorners(activity.contourFinder);

            activity.cornerPoints[0].copyFrom(activity.contourFinder.cornerE);
            activity.cornerPoints[1].copyFrom(activity.contourFinder.cornerF);
            activity.cornerPoints[2].copyFrom(activity.contourFinder.cornerG);
            activity.cornerPoints[3].copyFrom(activity.contourFinder.cornerH);

            activity.captureState.toImageQuad(activity.contourFinder, NewApiAlrenoCameraActivity.contourView.getWidth());
        }
    }

    protected Void processFrame(byte[]... params) {
        try {
            FrameBuffers.grayFrame = params[0];

            if (!NewApiAlrenoCameraActivity.cameraReady) {
                // The polygon search waits 1500 ms after resume and runs one at a time.
                if ((System.currentTimeMillis() - NewApiAlrenoCameraActivity.resumeTimeMillis) > 1500L) {
                    // The polygon search gets its own gray buffer, scaledFrame, so the blur
                    // applied to blurredFrame below does not alter it.
                    if (activity.displayHelper.done) {
                        activity.displayHelper.done = false;
                        ConvertNV21.nv21ToGray(FrameBuffers.grayFrame, 320, 240, FrameBuffers.scaledFrame);
                        activity.displayHelper.detectAsync(FrameBuffers.scaledFrame);
                    }
                }
                ConvertNV21.nv21ToGray(FrameBuffers.grayFrame, 320, 240, FrameBuffers.blurredFrame);
                // Applies a radius 3 Gaussian blur in place; a sigma of -1 lets BoofCV derive
                // sigma from the radius.
                BlurImageOps.gaussian(FrameBuffers.blurredFrame, FrameBuffers.blurredFrame, -1.0, 3, null);

                activity.items = NewApiAlrenoCameraActivity.lineDetector.detect(FrameBuffers.blurredFrame);
                // toScreenPoint turns the frame a quarter turn, so the 240-pixel side spans the
                // view's width and the 320-pixel side its height.
                float scaleX = NewApiAlrenoCameraActivity.contourView.getWidth() / 240.0f;
                float scaleY = NewApiAlrenoCameraActivity.contourView.getHeight() / 320.0f;
                activity.captureState.setImageSize(320, 240, scaleX, scaleY);

                activity.pendingItems.clear();
                for (LineParametric2D_F32 item : (List<LineParametric2D_F32>) activity.items) {
                    // Directions are normalized because buildQuads reads the dot product of two
                    // directions as the cosine of their angle.
                    item.slope.normalize();
                    activity.pendingItems.add(new EdgeSampler(item, 320, 240));
                }

                activity.contourFinder = activity.captureState.detect(activity.pendingItems);

                synchronized (NewApiAlrenoCameraActivity.lock) {
                    // Within 300 ms of a polygon result, its corners replace this frame's
                    // detection. The lock guards the corners.
                    if (System.currentTimeMillis() - activity.displayHelper.lastDetectionTime < 300L) {
                        activity.contourFinder = new ContourQuad(activity.displayHelper.corners);
                    }
                }

                // Refinement is skipped when no quad was found or the quad is marked fixed.
                if (activity.contourFinder != null && !activity.contourFinder.fixed)
                    runDetection(false);
            } else {
                // When ready, the previous frame's quad is refined directly and no new lines are
                // detected.
                runDetection(true);
            }
        }
        catch (Exception e){
            // Any failure drops the quad and still marks processing finished, so the state is not
            // left at START_PREVIEW_IMAGE_PROCESSING.
            activity.contourFinder = null;
            Log.e("TEST", "FINISH_PREVIEW_IMAGE_PROCESSING with error");
            NewApiAlrenoCameraActivity.processingState = CaptureState.FINISH_PREVIEW_IMAGE_PROCESSING;
        }

        return null;
    }

    protected void showResult(Void result) {
        // A copy is converted for drawing, so contourFinder stays in image coordinates for the
        // next frame.
        ContourQuad contourToDraw = (activity.contourFinder == null ? null : new ContourQuad(activity.contourFinder));
        if(contourToDraw!=null)activity.captureState.toScreenQuad(contourToDraw, NewApiAlrenoCameraActivity.contourView.getWidth());
        NewApiAlrenoCameraActivity.contourView.setContourForDraw(contourToDraw);
        NewApiAlrenoCameraActivity.contourView.updateFps();
        NewApiAlrenoCameraActivity.contourView.invalidate();

        // Only START_PREVIEW_IMAGE_PROCESSING advances to finished; other states, such as a burst
        // start, are left alone.
        if(NewApiAlrenoCameraActivity.processingState == CaptureState.START_PREVIEW_IMAGE_PROCESSING){
            Log.e("TEST", "FINISH_PREVIEW_IMAGE_PROCESSING");
            NewApiAlrenoCameraActivity.processingState = CaptureState.FINISH_PREVIEW_IMAGE_PROCESSING;
        }

        activity.batchFlag = true;
    }

    /**
     * Passes the 0/1 readiness signals to the AsyncTask base implementation.
     */
    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(byte[]... params) {
        return processFrame(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }
}
