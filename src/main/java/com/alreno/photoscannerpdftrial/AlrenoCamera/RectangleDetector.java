/*
 * Picks the best four-sided contour from a frame's detected lines and maps points between image
 * and screen space. detect runs buildQuads, which groups lines by orientation against a base line,
 * intersects them into corner candidates, rejects bad shapes and keeps the best as bestQuad; it
 * then updates the frame-rate average. The conversion methods need setImageSize to have run first,
 * since they read scaleX and scaleY.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import georegression.struct.line.LineParametric2D_F32;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

import java.util.ArrayList;
import java.util.List;

public class RectangleDetector {
    public static float imageWidth;
    public static float imageHeight;
    public static int pointCount = 0;

    public List candidates = new ArrayList();
    private List pending = new ArrayList();
    private LineParametric2D_F32[] edgeLines = new LineParametric2D_F32[4];

    public ContourHistory history = new ContourHistory(this, 10);
    private FpsCounter fps = new FpsCounter(this);

    private ContourQuad bestQuad;
    private float scaleX;
    private float scaleY;
    private int sampleCount = 5;

    boolean found;
    int stepCount = sampleCount;
    private float minSize = 10.0f;
    private float maxSize = 1000.0f;
    private float currentSize;

    int frameIndex = 0;

    public RectangleDetector() {
        // These border lines are built from the static image size as it stands when the
        // constructor runs; later setImageSize calls do not change them.
        edgeLines[0] = new LineParametric2D_F32(0.0f, 0.0f, 1.0f, 0.0f);
        edgeLines[1] = new LineParametric2D_F32(imageWidth, 0.0f, 0.0f, 1.0f);
        edgeLines[2] = new LineParametric2D_F32(imageWidth, imageHeight, -1.0f, 0.0f);
        edgeLines[3] = new LineParametric2D_F32(0.0f, 0.0f, 0.0f, 1.0f);
        currentSize = maxSize;
    }

    /**
     * Adds 1000 / elapsed ms to the accumulator, so 40 ms since the last call adds 25. When
     * countdown drops below zero, the sum divided by period is published in fps and a new window
     * starts.
     */
    private void updateFps() {
        long nowMillis = System.currentTimeMillis();
        long periodMillis = nowMillis - fps.lastTimeMillis;
        float activeFps = 1000.0f / periodMillis;
        fps.accumulator = fps.accumulator + activeFps;
        fps.lastTimeMillis = System.currentTimeMillis();
        fps.countdown = fps.countdown - 1;
        if (fps.countdown < 0) {
            fps.countdown = fps.period - 1;
            fps.fps = fps.accumulator / (float)fps.period;
            fps.accumulator = 0.0f;
        }
    }

    /**
     * Empty input clears bestQuad and returns before the stale candidates are dropped.
     */
    private void updateCandidates(List inputItems) {
        if (inputItems.size() < 1) {
            bestQuad = null;
            return;
        }
        if (!candidates.isEmpty()) {
            candidates.clear();
        }
        buildQuads(inputItems);
    }

    private void buildQuads(List inputItems) {
        pointCount = inputItems.size();
        if (pointCount < 4) {
            bestQuad = null;
            return;
        }
        // The last three lines are never a base, because each quad takes its other three lines
        // from indices above i.
        CameraAreas[] lookupItems = new CameraAreas[pointCount - 3];
        for (int i = 0; i < pointCount - 3; i++) {
            lookupItems[i] = new CameraAreas();
        }
        for (int i = 0; i < pointCount - 3; i++) {
            for (int j = i + 1; j < pointCount; j++) {
                EdgeSampler a = (EdgeSampler) inputItems.get(i);
                EdgeSampler b = (EdgeSampler) inputItems.get(j);
                // Callers normalize the directions, so |dot| is the |cos| of the angle between the
                // two lines; orientations other than the two cases below are ignored.
                float slopeCoefficient = Math.abs(a.line.slope.dot(b.line.slope));
                LineOrientation angleType = GeometryUtils.classifyAngle(slopeCoefficient);
                switch (angleType) {
                    case Parallel:
                        lookupItems[i].meteringAreas.add(j);
                        break;
                    case Perpendicular:
                        lookupItems[i].focusAreas.add(j);
                        break;
                }
            }
            int focusCount = lookupItems[i].focusAreas.size();
            int meteringCount = lookupItems[i].meteringAreas.size();
            // A quad needs an opposite side and two neighbouring sides, so line i needs at least
            // one parallel and two perpendicular partners.
            if (meteringCount <= 0 || focusCount <= 1) {
                continue;
            }
            // Each pair of perpendicular partners is joined with each parallel one, so 3
            // perpendicular and 2 parallel lines give 3 pairs × 2 = 6 candidates.
            for (int j = 0; j < focusCount - 1; j++) {
                for (int k = j + 1; k < focusCount; k++) {
                    for (int m = 0; m < meteringCount; m++) {
                        ContourQuad quad = new ContourQuad(
                                i,
                                ((Integer) lookupItems[i].focusAreas.get(j)).intValue(),
                                ((Integer) lookupItems[i].focusAreas.get(k)).intValue(),
                                ((Integer) lookupItems[i].meteringAreas.get(m)).intValue());
                        candidates.add(quad);
                    }
                }
            }
        }
        if (candidates.size() < 1) {
            bestQuad = null;
            return;
        }
        ContourQuad selected = null;
        for (Object object : candidates) {
            ContourQuad quad = (ContourQuad) object;
            quad.checked = false;
            if (quad.checked) {
                continue;
            }
            EdgeSampler edgeEF = (EdgeSampler) inputItems.get(quad.indexEF);
            EdgeSampler edgeHE = (EdgeSampler) inputItems.get(quad.indexHE);
            EdgeSampler edgeFG = (EdgeSampler) inputItems.get(quad.indexFG);
            EdgeSampler edgeGH = (EdgeSampler) inputItems.get(quad.indexGH);
            quad.cornerE = GeometryUtils.intersectLines(edgeEF.line, edgeHE.line);
            quad.cornerF = GeometryUtils.intersectLines(edgeEF.line, edgeFG.line);
            quad.cornerG = GeometryUtils.intersectLines(edgeFG.line, edgeGH.line);
            quad.cornerH = GeometryUtils.intersectLines(edgeGH.line, edgeHE.line);
            quad.fixed = false;
            // The first failing test marks the quad fixed; edge scores are only computed for quads
            // that pass all the geometric checks.
            if (quad.isOutOfBounds()) {
                quad.fixed = true;
            } else if (quad.isConcave()) {
                quad.fixed = true;
            } else if (quad.isTooSmall()) {
                quad.fixed = true;
            } else {
                quad.computeEdgeScores(inputItems);
                if (quad.hasWeakEdge()) {
                    quad.fixed = true;
                }
            }
            if (quad.fixed) {
                continue;
            }
            quad.computeCenter();
            if (selected == null) {
                selected = quad;
                continue;
            } else {
                // Keep the candidate with the highest aspectRatio^2 * area score
                float currentScore = selected.aspectRatio * selected.aspectRatio * selected.area;
                float newScore = quad.aspectRatio * quad.aspectRatio * quad.area;
                // The strict comparison keeps the earlier quad on a tie. Ratio 0.5 with area 10000
                // scores 2500 and loses to ratio 0.9 with area 5000, which scores 4050.
                if (currentScore < newScore) {
                    selected = quad;
                }
            }
        }
        if (selected == null) {
            bestQuad = null;
            return;
        }
        if (bestQuad == null) {
            bestQuad = new ContourQuad(selected);
        } else {
            bestQuad.copyFrom(selected);
        }
    }

    /**
     * Returns a new ContourQuad built from bestQuad, or null when no quad passed this frame.
     */
    public ContourQuad detect(List inputItems) {
        updateCandidates(inputItems);
        updateFps();
        if (bestQuad == null) {
            return null;
        } else {
            return new ContourQuad(bestQuad);
        }
    }

    /**
     * Width and height go to static fields shared by every detector.
     */
    public void setImageSize(int width, int height, float x, float y) {
        imageWidth = width;
        imageHeight = height;
        this.scaleX = x;
        this.scaleY = y;
    }

    /**
     * Turns an image point a quarter turn onto the screen. With screenWidth 1080, scaleX 4.5 and
     * scaleY 6, (100, 50) becomes (855, 600).
     */
    public void toScreenPoint(Vec2 point, int screenWidth) {
        point.set(screenWidth - point.y * scaleX, point.x * scaleY);
    }

    public void toScreenQuad(ContourQuad quad, int screenWidth) {
        toScreenPoint(quad.cornerE, screenWidth);
        toScreenPoint(quad.cornerF, screenWidth);
        toScreenPoint(quad.cornerG, screenWidth);
        toScreenPoint(quad.cornerH, screenWidth);
    }

    /**
     * The caller reads element 0 as readiness and element 1 as whether to keep the quad.
     */
    public boolean[] trackQuad(ContourQuad quad) {
        history.push(new ContourQuad(quad));
        return history.checkStability();
    }

    /**
     * This is the inverse of toScreenPoint for the same width: (855, 600) maps back to (600 / 6,
     * (1080 - 855) / 4.5) = (100, 50).
     */
    public void toImagePoint(Vec2 point, int viewWidth) {
        point.set(point.y / scaleY, (viewWidth - point.x) / scaleX);
    }

    public void toImageQuad(ContourQuad quad, int viewWidth) {
        toImagePoint(quad.cornerE, viewWidth);
        toImagePoint(quad.cornerF, viewWidth);
        toImagePoint(quad.cornerG, viewWidth);
        toImagePoint(quad.cornerH, viewWidth);
    }

    public boolean acceptQuad(ContourQuad quad) {
        history.push(new ContourQuad(quad));
        return history.isConsistent(quad);
    }

    /**
     * Stores a copy, so later edits to quad do not reach the history.
     */
    public void setLastQuad(ContourQuad quad) {
        history.latestContour = new ContourQuad(quad);
    }
}
