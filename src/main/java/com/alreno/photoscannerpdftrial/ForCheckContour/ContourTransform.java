/*
 * Moves the four contour corners between view space and a normalized image space and keeps
 * CheckContourView.originalCorners in step with them. normalizePoints subtracts the current offset
 * of ContourController.contourState and rescales by the ratio of image size to fitted size,
 * caching the results. mapPoints then runs those cached points through an Android Matrix into the
 * caller's array and, when original corners exist, rewrites them the same way. rotatePoints cycles
 * the corner order of both arrays. So normalizePoints must run before mapPoints, and all state is
 * shared static data.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Matrix;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

public class ContourTransform {
    /**
     * Cache filled by normalizePoints and read by mapPoints; it holds at most four corners.
     */
    static Vec2[] normalizedPoints = new Vec2[4];
    static Vec2[] normalizedViewPoints = new Vec2[4];
    /**
     * Scratch x,y pair reused for every Matrix.mapPoints call, which overwrites it with the mapped
     * values.
     */
    static float[] tmpPoints = new float[2];

    /**
     * destinations must have no more than four elements and each normalizedPoints entry must have
     * been filled first.
     */
    public static void mapPoints(Matrix mat, Vec2[] destinations) {

        for (int i=0; i<destinations.length; ++i) {
            tmpPoints[0] = normalizedPoints[i].x;
            tmpPoints[1] = normalizedPoints[i].y;

            mat.mapPoints(tmpPoints);
            destinations[i].set(tmpPoints[0], tmpPoints[1]);

            // normalizedViewPoints is read here, so normalizePoints must have run while
            // originalCorners was non-null.
            if(CheckContourView.originalCorners != null){
                tmpPoints[0] = normalizedViewPoints[i].x;
                tmpPoints[1] = normalizedViewPoints[i].y;

                mat.mapPoints(tmpPoints);
                CheckContourView.originalCorners[i].set(tmpPoints[0], tmpPoints[1]);
            }
        }
    }

    public static void normalizePoints(Vec2[] src, int imageWidth, int imageHeight) {

        for (int i=0; i<src.length; ++i) {
            normalizedPoints[i] = new Vec2(src[i].difference(ContourController.contourState.transform.offset));
            // With fittedWidth 250 and imageWidth 500 the horizontal factor is 2.0.
            normalizedPoints[i].scaleXY((float) imageWidth / ContourController.contourState.fittedWidth, (float) imageHeight / ContourController.contourState.fittedHeight);
            if(CheckContourView.originalCorners != null){
                normalizedViewPoints[i] = new Vec2(CheckContourView.originalCorners[i].difference(ContourController.contourState.transform.offset));
                normalizedViewPoints[i].scaleXY((float) imageWidth / ContourController.contourState.fittedWidth, (float) imageHeight / ContourController.contourState.fittedHeight);
            }
        }
    }

    /**
     * Rotating the original corners too keeps their order matching the displayed corners.
     */
    public static void rotatePoints(Vec2[] arrayToRotate, boolean isClockwise) {
        shiftPoints(arrayToRotate, isClockwise);
        if(CheckContourView.originalCorners != null)
            shiftPoints(CheckContourView.originalCorners, isClockwise);
    }

    /**
     * Needs exactly indices 0 to 3; clockwise turns [A,B,C,D] into [D,A,B,C] and counterclockwise
     * into [B,C,D,A].
     */
    public static void shiftPoints(Vec2[] arrayToShift, boolean isClockwise){
        if (isClockwise) {
            // A separate copy is taken because slot 3 is overwritten before its old value is
            // placed in slot 0.
            Vec2 tmp = new Vec2(arrayToShift[3]);
            arrayToShift[3].copyFrom(arrayToShift[2]);
            arrayToShift[2].copyFrom(arrayToShift[1]);
            arrayToShift[1].copyFrom(arrayToShift[0]);
            arrayToShift[0].copyFrom(tmp);
        }
        else {
            Vec2 tmp = new Vec2(arrayToShift[0]);
            arrayToShift[0].copyFrom(arrayToShift[1]);
            arrayToShift[1].copyFrom(arrayToShift[2]);
            arrayToShift[2].copyFrom(arrayToShift[3]);
            arrayToShift[3].copyFrom(tmp);
        }
    }
}
