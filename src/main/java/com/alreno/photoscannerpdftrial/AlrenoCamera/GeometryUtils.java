/*
 * Provides small geometry helpers for the detector. Two routines intersect lines: one takes
 * Segment start points with directions, the other takes georegression parametric lines. Both use
 * the 2D cross product of the directions as the divisor in closed-form solutions. classifyAngle
 * buckets a cosine into parallel, perpendicular or other.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import com.alreno.photoscannerpdftrial.ForDimensions.Segment;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

import georegression.struct.line.LineParametric2D_F32;
import georegression.struct.point.Vector2D_F32;

public class GeometryUtils {

    /** 2D cross product (z-component of the 3D cross) */
    private static float cross(Vec2 a, Vec2 b) {
        return a.x * b.y - a.y * b.x;
    }

    private static float crossVectors(Vector2D_F32 a, Vector2D_F32 b) {
        return a.x * b.y - a.y * b.x;
    }

    /** Intersect two lines defined by a start point and a direction. Returns the intersection point. */
    public static Vec2 intersectPoints(Segment s1, Segment s2) {
        Vec2 int_pt = new Vec2();

        float s1x = s1.direction.x, s1y = s1.direction.y;
        float s2x = s2.direction.x, s2y = s2.direction.y;
        float s1Px = s1.s.x;
        float s1Py = s1.s.y;
        float s2Px = s2.s.x;
        float s2Py = s2.s.y;
        // Parallel directions make the divisor zero. Float division then yields infinity or NaN
        // rather than throwing.
        float divisor = cross(s1.direction, s2.direction);
        float x = ((s1Py * s1x - s2Py * s1x - s1Px * s1y) * s2x + s2Px * s1x * s2y) / divisor;
        float y = (s2Py * s1y * s2x - (s2Px * s1y + s1Py * s1x - s1y * s1Px) * s2y) / -divisor;
        int_pt.set(x,y);
        return int_pt;
    }

    /** Intersect two infinite lines defined by point+slope. Returns the intersection point. */
    public static Vec2 intersectLines(LineParametric2D_F32 line1, LineParametric2D_F32 line2) {
        Vec2 int_pt = new Vec2();

        float s1x = line1.slope.x, s1y = line1.slope.y;
        float s2x = line2.slope.x, s2y = line2.slope.y;
        float s1Px = line1.p.x, s1Py = line1.p.y;
        float s2Px = line2.p.x, s2Py = line2.p.y;
        float divisor = crossVectors(line1.slope, line2.slope);

        // Worked case: line1 through (0,5) with slope (1,0) and line2 through (3,0) with slope
        // (0,1) give divisor 1, x = 3 and y = 5.
        float x = ((s1Py * s1x - s2Py * s1x - s1Px * s1y) * s2x + s2Px * s1x * s2y) / divisor;
        float y = (s2Py * s1y * s2x - s2y * (s1Py * s1x + s2Px * s1y - s1Px * s1y)) / -divisor;
        int_pt.set(x,y);
        return int_pt;
    }

    /** Classify angle relative to cos threshold */
    public static LineOrientation classifyAngle(float c) {
        float cosThresh = 0.9397f; // -- cos(20 deg)
        float sinThresh = 0.342f; // -- sin(20 deg)
        // c is taken as a cosine. Above cos 20° the lines count as parallel. Below sin 20°, which
        // equals cos 70°, they count as perpendicular. For example, c = 0.5 (60°) returns Other.
        if (c > cosThresh)
            return LineOrientation.Parallel;
        if (c < sinThresh)
            return LineOrientation.Perpendicular;
        return LineOrientation.Other;
    }
}
