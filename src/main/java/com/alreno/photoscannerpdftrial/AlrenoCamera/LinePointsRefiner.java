/*
 * Snaps a detected four-corner quad with corners E, F, G and H onto nearby image edges.
 * refineLines places samples along each side. scoreSamples moves each sample along its side's
 * normal to the strongest gradient and marks it valid or not. fitLine fits a line through a
 * consistent run of valid samples, and rebuildQuad recomputes corners where fitted lines meet. The
 * point lists, normals and validity arrays are static, so each call replaces what the last one
 * left for every instance. refineLines must run first because it sets useImage, the normals and
 * the seed lines the others read.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.util.Log;

import boofcv.struct.image.ImageUInt8;

import com.alreno.photoscannerpdftrial.ForDimensions.LineFitter;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

import georegression.struct.line.LineParametric2D_F32;

import java.util.ArrayList;
import java.util.List;

public class LinePointsRefiner {
    /**
     * Samples are probed up to this many pixels along the normal, and fitLine uses half of it as
     * the tolerated sideways drift.
     */
    private int searchRadius = 5;
    private final float edgeRatio = 0.5f;

    // reference dimensions
    int referenceSize = 60;
    /**
     * Samples per pixel of side length, set to referenceSize / frameWidth. For example, 60 / 320 =
     * 0.1875, so a side 320 pixels long gets 60 samples.
     */
    float scaleFactor;
    /**
     * Set on each refineLines call: true reads FrameBuffers.gradientEnergy, false computes a local
     * gradient on FrameBuffers.blurredFrame.
     */
    private boolean useImage;

    /**
     * Sample points per side, refilled on each refineLines call. scoreSamples moves valid entries
     * in place to their best edge position.
     */
    public static List pointsEF = new ArrayList();
    public static List pointsFG = new ArrayList();
    public static List pointsGH = new ArrayList();
    public static List pointsHE = new ArrayList();
    public static Vec2 normalEF = new Vec2();
    public static Vec2 normalFG = new Vec2();
    public static Vec2 normalGH = new Vec2();
    public static Vec2 normalHE = new Vec2();
    /**
     * Entry i says whether sample i found a strong enough edge. Sides on the frame border are
     * never scored, so their flags stay false.
     */
    public static boolean[] validEF, validFG, validGH, validHE;
    int edgeSamplesEF, edgeSamplesFG, edgeSamplesGH, edgeSamplesHE;
    /**
     * Working line per side. refineLines seeds each one at the side's first corner along the side,
     * and fitLine overwrites the ones it fits.
     */
    private LineParametric2D_F32
            lineEF = new LineParametric2D_F32(),
            lineFG = new LineParametric2D_F32(),
            lineGH = new LineParametric2D_F32(),
            lineHE = new LineParametric2D_F32();

    public LinePointsRefiner(){ }

    /**
     * Returns the fraction of valid samples, from 0 to 1. An empty list gives 0/0 as NaN, which
     * does not trip the caller's below-0.5 test.
     */
    private float scoreSamples(List searchPoints, boolean[] validity, FrameBuffers buffers, Vec2 searchDirection) {
        int pointIndex = 0;
        int validPoints = 0;

        for (int i = 0; i < searchPoints.size(); i++ ){
            Vec2 currentPoint = (Vec2)searchPoints.get(i);

            // Get initial sample
            long bestGradient;
            if (useImage) {
                bestGradient = gradientAt(buffers, currentPoint.x, currentPoint.y);
            } else {
                bestGradient = gradientEnergy(FrameBuffers.blurredFrame, currentPoint.x, currentPoint.y);
            }
            Vec2 bestPoint = new Vec2(currentPoint);

            // Search for better gradient along search direction
            Vec2 searchStart = currentPoint.sum(searchDirection.scaledBy(searchRadius));

            // Ten probes run from +5 to -4 pixels along the unit normal, and the strongest one is
            // kept.
            for (int j = 0; j < searchRadius * 2; j++) {
                // Fixed 320x240 bounds with a 2-pixel margin keep the 3x3 reads of gradientEnergy
                // inside the frame. Probes outside are skipped, not clamped.
                if (!isOutOfBounds((int)searchStart.x, (int)searchStart.y, 320, 240)) {
                    long newGradient;
                    if (useImage) {
                        newGradient = gradientAt(buffers, searchStart.x, searchStart.y);
                    } else {
                        newGradient = gradientEnergy(FrameBuffers.blurredFrame, searchStart.x, searchStart.y);
                    }

                    if (bestGradient < newGradient) {
                        bestPoint.set(searchStart.x, searchStart.y);
                        bestGradient = newGradient;
                    }
                }

                searchStart.subtract(searchDirection);
            }

            // With the local gradient, 0.2 × 65025 = 13005. A clean step of 8 grey levels passes
            // (128² = 16384), while 7 fails (112² = 12544).
            float qualityThreshold = 0.2f;

            // The gradient is normalized by 65025 (255 * 255) before comparing with the
            // threshold.
            if ((float) bestGradient / (255L * 255L) < qualityThreshold) {
                validity[pointIndex++] = false;
            } else {
                validPoints++;
                // Only valid samples move. Invalid ones stay put and fitLine ignores them through
                // the validity flags.
                currentPoint.copyFrom(bestPoint);
                validity[pointIndex++] = true;
            }
        }
        return (float)validPoints / searchPoints.size();
    }
    /**
     * Scharr 3x3 energy at the truncated pixel position. Each component is at most 16 × 255 =
     * 4080, so the sum stays near 33.3 million and fits in int. A vertical 0-to-255 step gives gy
     * = 1530 + 2550 = 4080 and gx = 0.
     */
    private long gradientEnergy(final ImageUInt8 input, float fx, float fy) {
        int iX=(int)fx, iY=(int)fy;

        // 3x3 neighbourhood around the sample
        int topLeft = input.get(iX-1, iY-1);
        int topCenter = input.get(iX, iY-1);
        int topRight = input.get(iX+1, iY-1);
        int midLeft = input.get(iX-1, iY);
        int midRight = input.get(iX+1, iY);
        int bottomLeft = input.get(iX-1, iY+1);
        int bottomCenter = input.get(iX, iY+1);
        int bottomRight = input.get(iX+1, iY+1);

        // squared magnitude of the Scharr gradient
        int gx = 3 * (bottomLeft + bottomRight - topLeft - topRight) + 10 * (bottomCenter - topCenter);
        int gy = 3 * (bottomRight + topRight - topLeft - bottomLeft) + 10 * (midRight - midLeft);
        return gy*gy + gx*gx;
    }

    private long gradientAt(FrameBuffers buffers, float fx, float fy) {

        return FrameBuffers.gradientEnergy(fx, fy);
    }

    /**
     * The flags are the fit results for EF, FG, GH and HE, in that order. Each fitted side moves
     * its two end corners to where it meets its neighbours. An unfitted neighbour still holds its
     * seeded line, so fitting only EF moves just E and F.
     */
    private void rebuildQuad(ContourQuad quad, boolean em, boolean m, boolean w, boolean d) {
        if (em && m && w && d) {
            quad.cornerE.copyFrom(GeometryUtils.intersectLines(lineEF, lineHE));
            quad.cornerF.copyFrom(GeometryUtils.intersectLines(lineEF, lineFG));
            quad.cornerG.copyFrom(GeometryUtils.intersectLines(lineFG, lineGH));
            quad.cornerH.copyFrom(GeometryUtils.intersectLines(lineGH, lineHE));
        } else {
            if (em) {
                quad.cornerE.copyFrom(GeometryUtils.intersectLines(lineEF, lineHE));
                quad.cornerF.copyFrom(GeometryUtils.intersectLines(lineEF, lineFG));
            }
            if (m) {
                quad.cornerF.copyFrom(GeometryUtils.intersectLines(lineEF, lineFG));
                quad.cornerG.copyFrom(GeometryUtils.intersectLines(lineFG, lineGH));
            }
            if (w) {
                quad.cornerG.copyFrom(GeometryUtils.intersectLines(lineFG, lineGH));
                quad.cornerH.copyFrom(GeometryUtils.intersectLines(lineGH, lineHE));
            }
            if (d) {
                quad.cornerE.copyFrom(GeometryUtils.intersectLines(lineEF, lineHE));
                quad.cornerH.copyFrom(GeometryUtils.intersectLines(lineGH, lineHE));
            }
        }
    }

    private boolean isOutOfBounds(int x, int y, int width, int height) {
        // For width 320, x from 2 to 317 counts as inside.
        return x < 2 || x > width-3 || y < 2 || y > height-3;
    }

    /**
     * Returns true and updates the line picked by lineType (1 EF, 2 FG, 3 GH, 4 HE) when enough
     * neighbouring steps agree in direction. Any other lineType updates no line but still returns
     * true.
     */
    private boolean fitLine(List points, boolean[] validity, int lineType, float distance) {
        int bestValidPointStreakIndex = 0, bestValidPointsStreak = 0, biggestStreak = 0, streak = 0;
        // Cosine limit for two steps to count as aligned: a step of length distance with a
        // sideways drift of searchRadius/2. For example, distance 5.16 gives 5.16 / sqrt(6.25 +
        // 26.6) ≈ 0.90, about 26 degrees.
        float threshold = distance / (float) Math.sqrt(Math.pow(searchRadius * 0.5f, 2) + distance * distance);
        // One unit direction per neighbouring sample pair, null unless both samples are valid. n
        // samples give n-1 directions.
        Vec2[] reducedDirections = new Vec2[points.size()-1];

        // calculate directions
        for ( int i=1; i<points.size(); ++i ) {
            // direction from the previous point
            if (validity[i] && validity[i-1]) {
                reducedDirections[i-1] = ((Vec2)points.get(i)).difference((Vec2)points.get(i-1));
                reducedDirections[i-1].normalize();
            } else {
                reducedDirections[i-1] = null;
            }
        }

        // try to find correct path in recently available data
        int[] validPointsStacksArray = new int[reducedDirections.length-1];
        // find groups in the validity list, maximum length of these groups
        // if maximum length is big enough, move line on the mid point to it
        for ( int i=0; i<reducedDirections.length-1; ++i ) {
            // For each start i, this counts later directions parallel or antiparallel to i. streak
            // counts only unbroken runs of them, and bestValidPointStreakIndex keeps the i with
            // the highest count.
            validPointsStacksArray[i] = 0;
            if (reducedDirections[i] == null) {
                continue;
            }
            // find available point ahead with similar direction
            streak = 0;
            for ( int j=i+1; j<reducedDirections.length; ++j ) {
                if (reducedDirections[j] == null) {
                    if (biggestStreak < streak) {
                        biggestStreak = streak;
                    }
                    streak = 0;
                    continue;
                }
                // check dot of vector
                if (Math.abs(reducedDirections[i].dotProduct(reducedDirections[j])) > threshold) {
                    // best point found !
                    validPointsStacksArray[i]++;
                    streak++;
                    if (streak==1) {
                    }
                    // remember the best track
                    if (bestValidPointsStreak < validPointsStacksArray[i]) {
                        bestValidPointsStreak = validPointsStacksArray[i];
                        bestValidPointStreakIndex = i;
                    }
                } else {
                    if (biggestStreak < streak) {
                        biggestStreak = streak;
                    }
                    streak = 0;
                }
            }
            // Closes a run that reaches the last direction.
            if (biggestStreak < streak) {
                biggestStreak = streak;
            }
        }
        // line is failed if the longest streak is too short
        if ((float)biggestStreak/(float)reducedDirections.length < 0.3f) {return false;}

        // if best streak is significant enough (will be checked regarding to filtered data size)
        // try to adjust line
        // accumulators for the fitted line
        Vec2 finalSummaryPoint = new Vec2();
        Vec2 sumDirections = new Vec2();

        // Take 30 samples, which give 29 directions. The test above needs a run of at least 9
        // (9/29 ≈ 0.31), and this one a best count of at least 5 ((5+1)/29 ≈ 0.21).
        if ((float)(bestValidPointsStreak+1) / reducedDirections.length > 0.2f) {

            // find point A of vector
            for ( int i=bestValidPointStreakIndex; i<points.size(); ++i ) {
                // The first non-null pair reached returns at once, so samples
                // bestValidPointStreakIndex and the one after seed the fit.
                if (points.get(i) == null) {
                    continue;
                }
                // find point B of vector
                for ( int j=i+1; j<points.size(); ++j ) {
                    if (points.get(j) == null) {
                        continue;
                    }
                    // sum current points data to arrays
                    finalSummaryPoint.copyFrom(((Vec2)points.get(i)));
                    finalSummaryPoint.add(((Vec2)points.get(j)));

                    // coordinates of center (of the vector)
                    Vec2 target = new Vec2(finalSummaryPoint.dividedBy(2.0f));


                    // add the points that follow the best direction
                    for ( int k=bestValidPointStreakIndex + 1; k<reducedDirections.length; ++k ) {
                        // This uses the signed dot product, so only directions pointing the same
                        // way as the best one are added, unlike the absolute value used when
                        // counting.
                        if ((reducedDirections[k] == null) || (reducedDirections[bestValidPointStreakIndex].dotProduct(reducedDirections[k]) <= threshold)) {
                            continue;
                        }
                        // sum data of the single approved point
                        finalSummaryPoint.add((Vec2)points.get(k+1));
                        // copyFrom overwrites, so sumDirections ends as the midpoint of the last
                        // matching step.
                        sumDirections.copyFrom((((Vec2)points.get(k+1)).lerp((Vec2)points.get(k),0.5f)));
                    }

                    // point stored here
                    finalSummaryPoint.divideBy(bestValidPointsStreak+2);
                    // The direction runs between the seed midpoint and that last midpoint. The
                    // line's point is the sum divided by bestValidPointsStreak + 2, for example by
                    // 8 for a best count of 6.
                    Vec2 directionFinal =  sumDirections.difference(target);
                    directionFinal.normalize();

                    // handle different lines type
                    switch (lineType) {
                        case 1: {
                            lineEF.p.set(finalSummaryPoint.x, finalSummaryPoint.y);
                            lineEF.slope.set(directionFinal.x, directionFinal.y);
                            break;
                        }
                        case 2: {
                            lineFG.p.set(finalSummaryPoint.x, finalSummaryPoint.y);
                            lineFG.slope.set(directionFinal.x, directionFinal.y);
                            break;
                        }
                        case 3: {
                            lineGH.p.set(finalSummaryPoint.x, finalSummaryPoint.y);
                            lineGH.slope.set(directionFinal.x, directionFinal.y);
                            break;
                        }
                        case 4: {
                            lineHE.p.set(finalSummaryPoint.x, finalSummaryPoint.y);
                            lineHE.slope.set(directionFinal.x, directionFinal.y);
                            break;
                        }
                    }
                    return true;
                }
                break;
            }
        }

        return false;
    }

    /**
     * Returns false when at least one side was fitted and the quad rebuilt. Returns true when the
     * quad is left unchanged: a side was under half valid, no side fitted, or an exception
     * occurred.
     */
    public boolean refineLines(ContourQuad quad, FrameBuffers buffers, float frameWidth, float frameHeight, boolean useImage) {
        scaleFactor = this.referenceSize / frameWidth;
        this.useImage = useImage;

        Vec2 directionEF = quad.cornerE.difference(quad.cornerF);
        Vec2 directionFG = quad.cornerF.difference(quad.cornerG);
        Vec2 directionGH = quad.cornerG.difference(quad.cornerH);
        Vec2 directionHE = quad.cornerH.difference(quad.cornerE);

        // compute normals for each side of rectangle
        normalEF.set(-directionEF.y, directionEF.x);
        normalFG.set(-directionFG.y, directionFG.x);
        normalGH.set(-directionGH.y, directionGH.x);
        normalHE.set(-directionHE.y, directionHE.x);

        normalEF.normalize();
        normalFG.normalize();
        normalGH.normalize();
        normalHE.normalize();

        // orient all normals consistently relative to the center
        Vec2 center = new Vec2(
                0.25f * (quad.cornerE.x + quad.cornerF.x + quad.cornerG.x + quad.cornerH.x),
                0.25f * (quad.cornerE.y + quad.cornerF.y + quad.cornerG.y + quad.cornerH.y)
        );

        // A normal is negated when its dot product with the center-to-corner difference is
        // positive, so all four normals share one orientation relative to the center.
        if (center.difference(quad.cornerE).dotProduct(normalEF) > 0) normalEF.scale(-1);
        if (center.difference(quad.cornerF).dotProduct(normalFG) > 0) normalFG.scale(-1);
        if (center.difference(quad.cornerG).dotProduct(normalGH) > 0) normalGH.scale(-1);
        if (center.difference(quad.cornerH).dotProduct(normalHE) > 0) normalHE.scale(-1);

        // initialize lines
        lineEF.p.set(quad.cornerE.x, quad.cornerE.y);
        // Each seed line starts at its side's first corner with a slope perpendicular to its
        // normal, which runs along the side.
        lineEF.slope.set(-normalEF.y, normalEF.x);

        lineFG.p.set(quad.cornerF.x, quad.cornerF.y);
        lineFG.slope.set(-normalFG.y, normalFG.x);

        lineGH.p.set(quad.cornerG.x, quad.cornerG.y);
        lineGH.slope.set(-normalGH.y, normalGH.x);

        lineHE.p.set(quad.cornerH.x, quad.cornerH.y);
        lineHE.slope.set(-normalHE.y, normalHE.x);

        // clear points
        pointsEF.clear();
        pointsFG.clear();
        pointsGH.clear();
        pointsHE.clear();

        // compute edge samples
        edgeSamplesEF = (int)(scaleFactor * quad.lengthEF);
        edgeSamplesFG = (int)(scaleFactor * quad.lengthFG);
        edgeSamplesGH = (int)(scaleFactor * quad.lengthGH);
        edgeSamplesHE = (int)(scaleFactor * quad.lengthHE);

        // With scaleFactor 0.1875, a 160-pixel side gets 30 samples at lerp values 1/31 to 30/31,
        // leaving out both corners. They sit about 160/31 ≈ 5.16 pixels apart, which is the
        // distance passed to fitLine.
        float sampleFactorEF = 1.0f / (float) (edgeSamplesEF + 1);
        float sampleFactorFG = 1.0f / (float) (edgeSamplesFG + 1);
        float sampleFactorGH = 1.0f / (float) (edgeSamplesGH + 1);
        float sampleFactorHE = 1.0f / (float) (edgeSamplesHE + 1);

        float distanceEF = (float) (quad.lengthEF / (edgeSamplesEF + 1));
        float distanceFG = (float) (quad.lengthFG / (edgeSamplesFG + 1));
        float distanceGH = (float) (quad.lengthGH / (edgeSamplesGH + 1));
        float distanceHE = (float) (quad.lengthHE / (edgeSamplesHE + 1));

        // generate sample points
        int i;
        float lerpValue;

        // EF edge
        for (i = 0, lerpValue = sampleFactorEF; i < edgeSamplesEF; ++i, lerpValue += sampleFactorEF) {
            pointsEF.add(quad.cornerE.lerp(quad.cornerF, lerpValue));
        }

        // FG edge
        for (i = 0, lerpValue = sampleFactorFG; i < edgeSamplesFG; ++i, lerpValue += sampleFactorFG) {
            pointsFG.add(quad.cornerF.lerp(quad.cornerG, lerpValue));
        }

        // GH edge
        for (i = 0, lerpValue = sampleFactorGH; i < edgeSamplesGH; ++i, lerpValue += sampleFactorGH) {
            pointsGH.add(quad.cornerG.lerp(quad.cornerH, lerpValue));
        }

        // HE edge
        for (i = 0, lerpValue = sampleFactorHE; i < edgeSamplesHE; ++i, lerpValue += sampleFactorHE) {
            pointsHE.add(quad.cornerH.lerp(quad.cornerE, lerpValue));
        }

        // validity flags for each sample
        validEF = new boolean[pointsEF.size()];
        validFG = new boolean[pointsFG.size()];
        validGH = new boolean[pointsGH.size()];
        validHE = new boolean[pointsHE.size()];

        // score samples
        float quality, threshold = 0.5f;
        boolean badData = false;
        try {
            // Sides that LineFitter reports on the frame border count as fully valid and are
            // neither scored nor fitted. Their corners move only through a fitted neighbour.
            boolean edgeIsOnBorderEF = LineFitter.isSegmentOnBorder(quad.cornerE, quad.cornerF, (int) frameWidth, (int) frameHeight);
            boolean edgeIsOnBorderFG = LineFitter.isSegmentOnBorder(quad.cornerF, quad.cornerG, (int) frameWidth, (int) frameHeight);
            boolean edgeIsOnBorderGH = LineFitter.isSegmentOnBorder(quad.cornerG, quad.cornerH, (int) frameWidth, (int) frameHeight);
            boolean edgeIsOnBorderHE = LineFitter.isSegmentOnBorder(quad.cornerH, quad.cornerE, (int) frameWidth, (int) frameHeight);
            quality = edgeIsOnBorderEF ? 1 : scoreSamples(pointsEF, validEF, buffers, normalEF);
            // Any side under half valid stops refinement and leaves the quad unchanged.
            if (quality < threshold) badData = true;
            quality = edgeIsOnBorderFG ? 1 : scoreSamples(pointsFG, validFG, buffers, normalFG);
            if (quality < threshold) badData = true;
            quality = edgeIsOnBorderGH ? 1 : scoreSamples(pointsGH, validGH, buffers, normalGH);
            if (quality < threshold) badData = true;
            quality = edgeIsOnBorderHE ? 1 : scoreSamples(pointsHE, validHE, buffers, normalHE);
            if (quality < threshold) badData = true;

            // if lines cannot be tracked don't try fit lines nor rebuild quad
            if (badData) return true;

            // fit lines
            boolean emf = edgeIsOnBorderEF ? false : fitLine(pointsEF, validEF, 1, distanceEF);
            boolean mwf = edgeIsOnBorderFG ? false : fitLine(pointsFG, validFG, 2, distanceFG);
            boolean dw = edgeIsOnBorderGH ? false : fitLine(pointsGH, validGH, 3, distanceGH);
            boolean edm = edgeIsOnBorderHE ? false : fitLine(pointsHE, validHE, 4, distanceHE);
            // if no lines fitted return
            if (!emf && !mwf && !edm && !dw) return true;

            // rebuild quad from the fitted lines
            rebuildQuad(quad, emf, mwf, dw, edm);
        } catch (Exception e) {
            // A fitted side with fewer than two samples makes an array size in fitLine negative,
            // and the exception ends here as a true return.
            Log.e("TEST", "Error in refinementPointsForLine");
            return true; // lines cannot be tracked
        }
        return false; // all lines are refined
    }
}
