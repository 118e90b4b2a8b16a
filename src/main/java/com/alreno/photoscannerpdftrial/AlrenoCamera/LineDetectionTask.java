/*
 * Runs one preview frame through document-edge detection on a pool thread and publishes the result
 * on the UI thread. The frame is reduced to 320x240 luma. While the static LineDetector.detecting
 * flag is set, the existing quad is only refined. Otherwise Hough lines are found and turned into
 * a candidate quad, which a polygon result under 300 ms old replaces, and that quad is tracked.
 * Progress value 0 reports that a lock began and 1 that it was lost. applyResult draws a
 * screen-space copy and sets owner.readyForFrame, which gates the next frame.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.os.AsyncTask;

import boofcv.alg.filter.blur.BlurImageOps;
import boofcv.core.encoding.ConvertNV21;

import com.alreno.photoscannerpdftrial.Utils.QuadCornerSorter;

import georegression.struct.line.LineParametric2D_F32;

import java.util.Iterator;

class LineDetectionTask extends AsyncTask {
    final LineDetector owner;

    LineDetectionTask(LineDetector detector) {
        this.owner = detector;
    }

    private void trackFrame(boolean delold) {
        {
            // Corners are sorted and the sides and angles recomputed before refinement and again
            // after it, so isValid judges the refined shape.
            QuadCornerSorter.sortCorners(this.owner.contour);
            this.owner.contour.computeSidesAndAngles();
            boolean refineResult = this.owner.contourBuilder.refineLines(this.owner.contour, CameraAlrenoActivity.instance.previewProcessor, 320.0F, 240.0F, delold);
            this.owner.contour.computeSidesAndAngles();
            // An invalid quad ends any lock: it reports the loss, clears the history so later
            // votes start fresh, and leaves nothing to draw.
            if (!this.owner.contour.isValid()) {
                if (LineDetector.detecting) {
                    this.publishProgress(new Integer[]{1});
                    owner.tracker.history.reset();
                    LineDetector.detecting = false;
                }

                this.owner.contour = null;
            } else if (refineResult && LineDetector.detecting) {
                this.publishProgress(new Integer[]{1});
                owner.tracker.history.reset();
                LineDetector.detecting = false;
            } else {
                boolean wasDetecting = LineDetector.detecting;
                boolean[] res;
                if (!LineDetector.detecting) {
                    // res[0] says whether the quad is now locked and res[1] whether it is kept for
                    // drawing.
                    res = this.owner.tracker.trackQuad(this.owner.contour);
                    LineDetector.detecting = res[0];
                    if (!res[1]) {
                        this.owner.contour = null;
                        return;
                    }
                } else {
                    LineDetector.detecting = this.owner.tracker.acceptQuad(this.owner.contour);
                }

                // Only a false-to-true transition stores the quad as the reference and reports 0;
                // a true-to-false transition reports 1.
                if (!wasDetecting && LineDetector.detecting) {
                    owner.tracker.setLastQuad(this.owner.contour);
                    this.publishProgress(new Integer[]{0});
                }

                if (wasDetecting && !LineDetector.detecting) {
                    this.publishProgress(new Integer[]{1});
                }

                // Corners are sorted in screen space so contourPoints receives them in sorter
                // order. The quad is then converted back, so owner.contour stays in image
                // coordinates for the next frame and for applyResult.
                this.owner.tracker.toScreenQuad(this.owner.contour, CameraAlrenoActivity.contourView.getWidth());
                QuadCornerSorter.sortCorners(this.owner.contour);
                CameraAlrenoActivity.instance.contourPoints[0].copyFrom(this.owner.contour.cornerE);
                CameraAlrenoActivity.instance.contourPoints[1].copyFrom(this.owner.contour.cornerF);
                CameraAlrenoActivity.instance.contourPoints[2].copyFrom(this.owner.contour.cornerG);
                CameraAlrenoActivity.instance.contourPoints[3].copyFrom(this.owner.contour.cornerH);
                this.owner.tracker.toImageQuad(this.owner.contour, CameraAlrenoActivity.contourView.getWidth());
            }
        }
    }

    protected Void detectLines(byte[]... bytes) {
            try {
                owner.resizer.resizeNearest(CameraAlrenoActivity.instance.previewSize.width, CameraAlrenoActivity.instance.previewSize.height, 320, 240, bytes[0], FrameBuffers.grayFrame);
                if (LineDetector.detecting) {
                    this.trackFrame(true);
                } else {
                    // Polygon detection starts only once 1500 ms have passed since resume and the
                    // previous run has finished. done is cleared here and set again when that run
                    // stores its result.
                    if (System.currentTimeMillis() - CameraAlrenoActivity.instance.lastResumeTime > 1500L && CameraAlrenoActivity.instance.flashController.done) {
                        CameraAlrenoActivity.instance.flashController.done = false;
                        ConvertNV21.nv21ToGray(FrameBuffers.grayFrame, 320, 240, FrameBuffers.scaledFrame);
                        CameraAlrenoActivity.instance.flashController.detectAsync(FrameBuffers.scaledFrame);
                    }

                    // Decodes the luma into blurredFrame and blurs it in place before Hough
                    // detection.
                    ConvertNV21.nv21ToGray(FrameBuffers.grayFrame, 320, 240, FrameBuffers.blurredFrame);
                    BlurImageOps.gaussian(FrameBuffers.blurredFrame, FrameBuffers.blurredFrame, -1.0D, 3, null);
                    owner.lines = LineDetector.detector.detect(FrameBuffers.blurredFrame);
                    // View width is divided by 240 and view height by 320, which swaps the frame's
                    // dimensions.
                    float scaleX = (float) CameraAlrenoActivity.contourView.getWidth() / 240.0F;
                    float scaleY = (float) CameraAlrenoActivity.contourView.getHeight() / 320.0F;
                    owner.tracker.setImageSize(320, 240, scaleX, scaleY);
                    owner.screenLines.clear();
                    Iterator lineIterator = owner.lines.iterator();

                    LineParametric2D_F32 line;
                    while (lineIterator.hasNext()) {
                        line = (LineParametric2D_F32) lineIterator.next();
                        // Direction vectors are normalised before each line is wrapped in an
                        // EdgeSampler over the 320x240 frame.
                        line.slope.normalize();
                        owner.screenLines.add(new EdgeSampler(line, 320, 240));
                    }

                    owner.contour = owner.tracker.detect(owner.screenLines);
                    // storeResult takes the same lock on the old camera API, so these corners are
                    // not read while they are being replaced.
                    synchronized (CameraAlrenoActivity.cameraLock) {
                        // Prefer a recent polygon detection result over the line-based contour
                        if (System.currentTimeMillis() - CameraAlrenoActivity.instance.flashController.lastDetectionTime < 300L) {
                            owner.contour = new ContourQuad(CameraAlrenoActivity.instance.flashController.corners);
                        }
                    }
                    if (owner.contour != null) {
                        // A fixed quad skips tracking and is drawn as it is.
                        if (!owner.contour.fixed) {
                            this.trackFrame(false);
                        }
                    }
                }
            }catch (Exception e) {
                // Any failure drops the contour, so the overlay draws nothing for this frame.
                owner.contour = null;
            }
        return null;
    }

    protected void applyResult(Void aVoid) {
        ContourQuad copy;
        if (this.owner.contour == null) {
            copy = null;
        } else {
            // The copy, not owner.contour, is converted to screen coordinates, so the tracked quad
            // keeps image coordinates.
            copy = new ContourQuad(this.owner.contour);
        }

        if (copy != null) {
            this.owner.tracker.toScreenQuad(copy, CameraAlrenoActivity.contourView.getWidth());
        }

        CameraAlrenoActivity.contourView.setContourForDraw(copy);
        CameraAlrenoActivity.contourView.updateFps();
        CameraAlrenoActivity.contourView.invalidate();
        // Set last, after the overlay update, so the next frame is accepted only after this one is
        // shown.
        this.owner.readyForFrame = true;
    }

    protected void reportProgress(Integer... integers) {
        super.onProgressUpdate(integers);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // executeOnExecutor passes the byte[][] itself as the varargs array, so this cast holds.
        return detectLines((byte[][])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        applyResult((Void)o);
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        reportProgress((Integer[]) values);
    }
}
