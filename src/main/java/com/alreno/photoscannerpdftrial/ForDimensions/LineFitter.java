/*
 * Turns a closed polygon into straight sides that are checked against the image, and validates
 * finished quadrilaterals. fitSegments keeps polygon edges that are long enough and either lie on
 * the image border or show strong gray-level gradients near evenly spaced samples. mergeSegments
 * collapses runs of parallel neighbours into one side each, and isValidQuad re-checks a
 * quadrilateral with denser sampling. Both checks measure gradients through scoreEdge and
 * gradientEnergy.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import boofcv.struct.PointIndex_I32;
import boofcv.struct.image.ImageUInt8;

import java.util.ArrayList;
import java.util.List;

public class LineFitter {
    /**
     * Starts at a segment that is not parallel to its predecessor, so no parallel run wraps past
     * the list's end, then replaces each run of consecutive parallel segments with a copy of its
     * longest member. For sides A, A2, B, C, D with only A parallel to A2, the output is the
     * longer of A and A2, then B, C, D. If every segment is parallel to its predecessor, the
     * result is empty.
     */
    public static List mergeSegments(List segments) {
        List output = new ArrayList();
        int parallelIndex = 0;
        boolean foundParallel = false;
        if (!Segment.isParallel((Segment) segments.get(0), (Segment) segments.get(segments.size() - 1))) {
            output.add(new Segment((Segment) segments.get(0)));
            foundParallel = true;
            parallelIndex = 0;
        } else {
            foundParallel = false;

            for (int index = 1; index < segments.size() && !foundParallel; ++index) {
                Segment s1 = (Segment) segments.get(index - 1);
                Segment s2 = (Segment) segments.get(index);
                if (!Segment.isParallel(s1, s2)) {
                    output.add(new Segment(s2));
                    foundParallel = true;
                    // index of the segment that was taken as the starting one
                    parallelIndex = index;
                }
            }
        }

        if (foundParallel) {
            int first = parallelIndex == segments.size() - 1 ? 0 : parallelIndex + 1;
            int next = 0;

            for (int step = 1; step < segments.size(); ++step) {
                Segment side = (Segment) output.get(next);
                Segment other = (Segment) segments.get(first);
                if (Segment.isParallel(side, other)) {
                    if (side.length < other.length) {
                        output.set(next, new Segment(other));
                    }
                } else {
                    output.add(new Segment(other));
                    ++next;
                }

                first = first == segments.size() - 1 ? 0 : first + 1;
            }
        }

        return output;
    }

    /**
     * Appends the first point to the caller's list to close the polygon, then tests each edge
     * (i-1, i). minimumEdge is compared with squared length. Returns the kept segments only when
     * there are at least four; otherwise it returns an empty list.
     */
    public static List fitSegments(List points, float minimumEdge, ImageUInt8 grayU8) {
        List output = new ArrayList();
        points.add((PointIndex_I32) points.get(0));
        int numPoints = points.size();
        Vec2 splitPoint0 = new Vec2();
        Vec2 splitPoint1 = new Vec2();
        Vec2 unit = new Vec2();
        int numTest = 10;
        Vec2[] sample = new Vec2[numTest];

        for (int i = 0; i < sample.length; ++i) {
            sample[i] = new Vec2();
        }

        int i = 1;

        while (true) {
            while (i >= numPoints) {
                return output.size() > 3 ? output : new ArrayList();
            }

            splitPoint0.set(((PointIndex_I32) points.get(i - 1)).x, ((PointIndex_I32) points.get(i - 1)).y);
            splitPoint1.set(((PointIndex_I32) points.get(i)).x, ((PointIndex_I32) points.get(i)).y);
            float distanceSQ = splitPoint0.distanceSquaredToVec(splitPoint1);
            if (distanceSQ < minimumEdge) {
                ++i;
            } else if (isSegmentOnBorder(splitPoint0, splitPoint1, grayU8.getWidth(), grayU8.getHeight())) {
                output.add(new Segment(new Vec2(splitPoint0), new Vec2(splitPoint1)));
                ++i;
            } else {
                // Ten samples at fractions 1/11 to 10/11 are searched along the unit normal, and
                // at least 6 of 10 must be strong. The stored segment keeps the polygon corners,
                // not the moved samples.
                unit.copyFrom(splitPoint1.difference(splitPoint0).perpendicular());
                unit.normalize();
                int s0 = 0;

                for (float val = 1.0F / (float) (sample.length + 1); s0 < sample.length; val += 1.0F / (float) (sample.length + 1)) {
                    splitPoint1.lerpInto(splitPoint0, val, sample[s0]);
                    ++s0;
                }

                float pctOK = scoreEdge(sample, unit, grayU8);
                if (pctOK >= 0.55F) {
                    output.add(new Segment(new Vec2(splitPoint0), new Vec2(splitPoint1)));
                }

                ++i;
            }
        }
    }

    /**
     * The 2-pixel margin also covers the 3x3 neighbourhood read by gradientEnergy.
     */
    private static boolean isOutOfBounds(int x, int y, ImageUInt8 grayU8) {
        return x < 2 || x > grayU8.getWidth() - 3 || y < 2 || y > grayU8.getHeight() - 3;
    }

    /**
     * Squared gradient from a 3x3 kernel with weights 3, 10, 3. A vertical step of d gray levels
     * gives ex = 16d and energy 256*d*d, so scoreEdge keeps d = 16 (65536) but drops d = 15
     * (57600).
     */
    private static long gradientEnergy(int x, int y, ImageUInt8 grayU8) {
        int ex = 0;
        int ey = 0;
        int v00 = grayU8.get(x - 1, y - 1);
        int v01 = grayU8.get(x, y - 1);
        int v02 = grayU8.get(x + 1, y - 1);
        int v10 = grayU8.get(x - 1, y);
        int v12 = grayU8.get(x + 1, y);
        int v20 = grayU8.get(x - 1, y + 1);
        int v21 = grayU8.get(x, y + 1);
        int v22 = grayU8.get(x + 1, y + 1);
        int Y = 3;
        int X = 10;
        ey = Y * (v20 + v22) + X * v21 - Y * (v00 + v02) - X * v01;
        ex = Y * (v22 + v02) + X * v12 - Y * (v00 + v20) - X * v10;
        return (long) (ey * ey + ex * ex);
    }

    /**
     * Coordinates are floats, so a point 1.5 pixels from x = W counts.
     */
    public static boolean isOnBorder(Vec2 pnt, int W, int H) {
        return Math.abs(pnt.x) < 2.0F || Math.abs(pnt.y) < 2.0F || Math.abs(pnt.x - (float) W) < 2.0F || Math.abs(pnt.y - (float) H) < 2.0F;
    }

    public static boolean isSegmentOnBorder(Vec2 p1, Vec2 p2, int W, int H) {
        return isOnBorder(p1, W, H) && isOnBorder(p2, W, H);
    }

    /**
     * Each non-border side gets 20 samples and needs 11 strong ones to count. Border sides count
     * as valid, but more than two reject the quad. Otherwise three valid sides suffice, for
     * example one border side plus two strong ones.
     */
    public static boolean isValidQuad(List points, ImageUInt8 grayU8) {
        int validCount = 0;
        int numBorder = 0;
        int numPoints = points.size();
        int numTest = 20;
        Vec2[] sample = new Vec2[numTest];

        int i;
        for (i = 0; i < sample.length; ++i) {
            sample[i] = new Vec2();
        }

        int s0;
        float pctOK;
        for (i = 0; i < numPoints; ++i) {
            Vec2 splitPoint0 = ((Segment) points.get(i)).s;
            Vec2 splitPoint1 = ((Segment) points.get(i)).e;
            Vec2 unit;
            if (!isSegmentOnBorder(splitPoint0, splitPoint1, grayU8.getWidth(), grayU8.getHeight())) {
                unit = splitPoint1.difference(splitPoint0).perpendicular();
                unit.normalize();
                s0 = 0;

                for (pctOK = 1.0F / (float) (sample.length + 1); s0 < sample.length; pctOK += 1.0F / (float) (sample.length + 1)) {
                    splitPoint1.lerpInto(splitPoint0, pctOK, sample[s0]);
                    ++s0;
                }

                pctOK = scoreEdge(sample, unit, grayU8);
                if (pctOK >= 0.55F) {
                    ++validCount;
                }
            } else {
                ++numBorder;
                ++validCount;
            }
        }

        if (numBorder > 2) {
            return false;
        } else {
            return validCount > 2;
        }
    }

    // Moves every sample to the strongest gradient along the normal and returns the share of strong samples
    private static float scoreEdge(Vec2[] sample, Vec2 unit, ImageUInt8 grayU8) {
        int numKept = 0;

        for (int s0 = 0; s0 < sample.length; ++s0) {
            byte tol = 10;
            long bestValue = 0L;
            Vec2 bestPoint = null;
            if (!isOutOfBounds((int) sample[s0].x, (int) sample[s0].y, grayU8)) {
                bestValue = gradientEnergy((int) sample[s0].x, (int) sample[s0].y, grayU8);
                bestPoint = new Vec2(sample[s0]);
            }

            // The search starts 10 units along the normal and steps back 20 times to 9 units on
            // the other side. With a strict comparison, the first maximum found wins.
            Vec2 splitPoint1 = sample[s0].sum(unit.scaledBy((float) tol));

            int dist;
            for (dist = 0; dist < 2 * tol; ++dist) {
                if (!isOutOfBounds((int) splitPoint1.x, (int) splitPoint1.y, grayU8)) {
                    long newValue = gradientEnergy((int) splitPoint1.x, (int) splitPoint1.y, grayU8);
                    if (bestValue < newValue) {
                        if (bestPoint == null) {
                            bestPoint = new Vec2(splitPoint1.x, splitPoint1.y);
                            bestValue = newValue;
                        } else {
                            bestPoint.set(splitPoint1.x, splitPoint1.y);
                            bestValue = newValue;
                        }
                    }
                }

                splitPoint1.subtract(unit);
            }

            // The long division truncates before the float comparison, so a sample counts only
            // when bestValue is at least 65025. This also guarantees bestPoint is non-null when it
            // is copied.
            if (bestValue / 65025L < 0.22F) {
                continue;
            }

            ++numKept;
            // Samples are moved in place; both callers refill the array before each call.
            sample[s0].copyFrom(bestPoint);
        }

        float pctOK = (float) numKept / (float) sample.length;
        return pctOK;
    }
}
