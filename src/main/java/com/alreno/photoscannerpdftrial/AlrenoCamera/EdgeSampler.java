/*
 * Turns one detected line into evenly spaced edge samples and scores how well parts of it are
 * supported by image gradients. The constructor clips the infinite line to the image rectangle and
 * places about 50 samples per image width along the clipped segment. It then lets SampleFilter
 * move each sample onto nearby strong gradient and mark it valid or not. scoreBetween rates the
 * stretch between two corners from those marks, and draw shows valid samples in yellow and
 * rejected ones in cyan. The image size and the four border lines are static and shared by all
 * instances. The border lines are built only on the first construction, from the size given then.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

import georegression.struct.line.LineParametric2D_F32;

public class EdgeSampler {
    static int imageWidth, imageHeight;
    static LineParametric2D_F32 leftLine, rightLine, topLine, bottomLine;
    static boolean initialized = false;
    static Paint yellowPaint, cyanPaint;

    static {
        leftLine = new LineParametric2D_F32();
        rightLine = new LineParametric2D_F32();
        topLine = new LineParametric2D_F32();
        bottomLine = new LineParametric2D_F32();
        yellowPaint = new Paint();
        yellowPaint.setStrokeWidth(7);
        yellowPaint.setColor(Color.YELLOW);
        cyanPaint = new Paint();
        cyanPaint.setStrokeWidth(7);
        cyanPaint.setColor(Color.CYAN);
    }

    public LineParametric2D_F32 line;
    Vec2 normal;

    // -- clipped segment
    private Vec2 segMin, segMax;
    private float segmentLength;
    private int sampleCount;
    private float samplesPerUnit, sampleSpacing;

    public Vec2[] samples = null;
    private boolean[] sampleValid = null;
    private float coverage;
    private int validCount;

    public EdgeSampler(LineParametric2D_F32 line, int width, int height) {
        segMin = new Vec2();
        segMax = new Vec2();
        EdgeSampler.imageWidth = width;
        EdgeSampler.imageHeight = height;
        // For example, with width 1000 this gives 0.05 samples per pixel, so a 1200 px segment
        // gets 60 samples.
        samplesPerUnit = 50 / (float) imageWidth;

        this.line = line;
        normal = new Vec2(-this.line.slope.y, this.line.slope.x);

        if (!initialized) {
            initBoundaryLines();
            initialized = true;
        }

        clipToImage();
        segmentLength = segMax.distanceTo(segMin);
        sampleCount = (int) (segmentLength * samplesPerUnit);
        samples = new Vec2[sampleCount];
        sampleValid = new boolean[sampleCount];
        // With n samples the spacing is length/(n+1), matching placeSamples, which puts sample k
        // at fraction (k+1)/(n+1). Both segment ends therefore stay unsampled.
        sampleSpacing = segmentLength / (sampleCount + 1);
        placeSamples();
        validCount = SampleFilter.filterSamples(samples, sampleValid, normal);
        coverage = (float) validCount / (float) sampleCount;
    }

    private void placeSamples() {
        float step = 1.0f / (float)(sampleCount + 1);
        float t = step;
        for (int i = 0; i < samples.length; ++i, t += step) {
            samples[i] = segMin.lerp(segMax,t);
        }
    }

    private boolean isInsideImage(Vec2 p) {
        // Points exactly on the border count as inside, so a line crossing the image normally
        // keeps two of its four border intersections.
        return !(p.x < 0) && !(p.x > imageWidth) && !(p.y < 0) && !(p.y > imageHeight);
    }

    private void clipToImage() {
        boolean gotFirst = false;
        Vec2 intersections[] = new Vec2[]{
                GeometryUtils.intersectLines(line, leftLine),
                GeometryUtils.intersectLines(line, rightLine),
                GeometryUtils.intersectLines(line, topLine),
                GeometryUtils.intersectLines(line, bottomLine)
        };
        // -- check if the intersections are within the image
        if (!isInsideImage(intersections[0]))
            // -- if not
            intersections[0] = null;
        if (!isInsideImage(intersections[1]))
            intersections[1] = null;
        if (!isInsideImage(intersections[2]))
            intersections[2] = null;
        if (!isInsideImage(intersections[3]))
            intersections[3] = null;
        // The first surviving intersection in left, right, top, bottom order becomes segMin.
        // segMax takes each later one, so it ends up holding the last.
        for (int i = 0; i < 4; ++i) {
            if (intersections[i] != null) {
                if (!gotFirst) {
                    segMin.copyFrom(intersections[i]);
                    gotFirst = true;
                } else {
                    segMax.copyFrom(intersections[i]);
                }
            }
        }
    }

    private void initBoundaryLines() {
        // The four border lines follow the rectangle: left runs down from the origin, right runs
        // up from the far corner, top runs leftward and bottom runs rightward.
        leftLine.p.set(0, 0);
        leftLine.slope.set(0, 1);
        rightLine.p.set(imageWidth, imageHeight);
        rightLine.slope.set(0, -1);
        topLine.p.set(imageWidth, 0);
        topLine.slope.set(-1, 0);
        bottomLine.p.set(0, imageHeight);
        bottomLine.slope.set(1, 0);
    }
    // -- assuming sides a and b are on this line

    public float scoreBetween(Vec2 A, Vec2 B, Vec2 C, float area) {
        // Determine sample index range this side overlaps
        float dA = A.distanceTo(segMin);
        float dB = B.distanceTo(segMin);

        // Sample k sits at (k+1) × spacing from segMin, hence the minus 1. For example, with
        // spacing 20 and corner distances 100 and 300, the range is indices 4 to 14.
        int startIdx, endIdx;
        if (dA < dB) {
            startIdx = (int)(dA / sampleSpacing) - 1;
            endIdx   = (int)(dB / sampleSpacing) - 1;
        } else {
            startIdx = (int)(dB / sampleSpacing) - 1;
            endIdx   = (int)(dA / sampleSpacing) - 1;
        }

        // Clamp to valid sample range
        if (startIdx < 0)           startIdx = 0;
        if (endIdx >= sampleCount)  endIdx   = sampleCount - 1;

        int range = endIdx - startIdx;
        // A range covering fewer than two samples scores 0.
        if (range < 0 || range == 0) return 0.0f;

        // Count valid samples in range
        int consistent = 0;
        for (int i = startIdx; i <= endIdx; ++i) {
            if (sampleValid[i]) consistent++;
        }

        boolean lineGood = SampleFilter.isLineConsistent(
                samples, sampleValid, startIdx, endIdx, sampleSpacing);

        // The count covers endIdx - startIdx + 1 slots and is divided by that many, so the ratio
        // stays within 0..1: 5 valid of indices 0..4 give 1.0.
        float ratioSample = (float) consistent / (float) (range + 1);


        // A stretch that fails the straightness test scores 0 whatever its share of valid samples.
        if(!lineGood) {
            return 0f;
        }

        return ratioSample;
    }

    public void draw(Canvas canvas) {
        for (int i = 0; i < samples.length; ++i) {
            canvas.drawCircle(samples[i].x, samples[i].y, 5, sampleValid[i] ? yellowPaint : cyanPaint);
        }
    }
}
