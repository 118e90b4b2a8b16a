/*
 * Detects a page as the largest verified four-sided contour in a small gray image. Both detectors
 * threshold with Otsu, remove point noise and trace 8-connected contours into shared static
 * buffers. For each contour they fit a polygon, keep gradient-checked sides through LineFitter,
 * merge parallel neighbours and record each result with exactly four sides. A TimeoutTask caps the
 * contour loop through timerDone. The largest quad is validated again, and its sorted corners are
 * returned as copies, or null if none survives.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;

import boofcv.alg.filter.binary.BinaryImageOps;
import boofcv.alg.filter.binary.Contour;
import boofcv.alg.filter.binary.GThresholdImageOps;
import boofcv.alg.filter.binary.LinearContourLabelChang2004;
import boofcv.alg.filter.binary.ThresholdImageOps;
import boofcv.alg.shapes.ShapeFittingOps;
import boofcv.android.ConvertBitmap;
import boofcv.struct.ConnectRule;
import boofcv.struct.image.ImageSInt32;
import boofcv.struct.image.ImageUInt8;

import com.alreno.photoscannerpdftrial.Utils.FrameTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageDetector {

    static Paint strokePaint = new Paint();
    static RectF outlineRect = new RectF();

    /**
     * Shared by both detectors, so one detection must finish before another starts;
     * findCornersInGray relies on setImageSize having sized them for its input.
     */
    static ImageUInt8 grayImage, binaryImage, cleanImage;
    static ImageSInt32 labelImage;

    static LinearContourLabelChang2004 contourLabeler = new LinearContourLabelChang2004(ConnectRule.EIGHT);
    private static List contours;
    private static List scratchList = new ArrayList();
    private static List quads = new ArrayList();

    private static int imageWidth;
    private static int imageHeight;

    private static int workWidth;
    private static int workHeight;

    static {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6.0F);
        strokePaint.setColor(Color.RED);
    }

    static FrameTimer stopWatch = new FrameTimer("Mean time = ");

    /**
     * Set false by TimeoutTask.onPreExecute, and set true when the delay ends or a detector
     * finishes its loop, which also ends the delay early.
     */
    static volatile boolean timerDone;

    // Sets timerDone once the given number of milliseconds has passed
    private static void startTimeout(int int_millis) {
        TimeoutTask delay = new TimeoutTask();
        // executeOnExecutor runs onPreExecute on the calling thread before returning, so timerDone
        // is already false when the contour loop starts.
        delay.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{int_millis});
    }

    /**
     * Resets workWidth and workHeight to the unrotated size and allocates new buffers on each
     * call.
     */
    public static void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        workWidth = imageWidth; workHeight = imageHeight;

        grayImage = new ImageUInt8(imageWidth, imageHeight);
        binaryImage = new ImageUInt8(imageWidth, imageHeight);
        cleanImage = new ImageUInt8(imageWidth, imageHeight);
        labelImage = new ImageSInt32(imageWidth, imageHeight);
    }

    public static void rotateQuad(Quadrilateral quad){
        rotatePoint(quad.corner1);rotatePoint(quad.corner2); rotatePoint(quad.corner3); rotatePoint(quad.corner4);
        workWidth = imageHeight; workHeight = imageWidth;
    }

    /**
     * Quarter turn into a frame imageHeight wide: with imageHeight 320, (10, 50) becomes (270,
     * 10).
     */
    private static void rotatePoint(Vec2 V){
        float xf = V.x;
        V.x = imageHeight - V.y;
        V.y = xf;
    }

    public static Vec2[] findCorners(Bitmap input) {
        quads.clear();
        // Works at one eighth size: a 4000x3000 bitmap becomes 500x375, giving splitDistance 7.875
        // and minSideLength 93.75 squared, about 8789.
        setImageSize((int)(0.125f*input.getWidth()), (int)(0.125f*input.getHeight()));

        ImageUInt8 gray = ConvertBitmap.bitmapToGray( Bitmap.createScaledBitmap(input, imageWidth, imageHeight, false), (ImageUInt8) null,  (byte[]) null);

        int thresh = GThresholdImageOps.computeOtsu(gray, 0, 255);

        // With down false, pixels brighter than the Otsu threshold become 1.
        ThresholdImageOps.threshold(gray, binaryImage, thresh, false);
        BinaryImageOps.removePointNoise(binaryImage, cleanImage);

        contourLabeler.process(cleanImage, labelImage);
        contours = contourLabeler.getContours().toList();

        startTimeout(1500);
        for(Object contour : contours) {
            if(timerDone)
                break;
            List points = ((Contour) contour).external;
            // 0.02f * 1000 is 20 points.
            if (points.size() < 0.02f * 1000.0F)
                continue;

            float splitDistance = Math.min(0.021f * imageWidth, 0.021f * imageHeight),
                    minContourAreaConvex =0.025f, convexHullTol = 10;
            List polygon = ShapeFittingOps.fitPolygon(points, true, splitDistance, minContourAreaConvex, (int)convexHullTol);

            float minSideLength = (float)Math.pow(0.25f* Math.min(imageWidth, imageHeight), 2.0F);

            // fitSegments compares squared lengths and returns an empty list unless four sides
            // pass.
            List segments = LineFitter.fitSegments(polygon, minSideLength, gray);
            int numSides = segments.size();
            if (numSides <= 3)
                continue;

            segments = LineFitter.mergeSegments(segments);
            numSides = segments.size();

            if (numSides == 4) {
                Quadrilateral quad = new Quadrilateral(segments);
                quads.add(quad);
            }
        }
        timerDone = true;

        if(quads.size()==0)
            return null;

        // Ascending by scale, so the last element is the largest candidate.
        Collections.sort(quads, new QuadAreaSorter());
        Quadrilateral maxQuad = (Quadrilateral) quads.get(quads.size()-1);
        if( maxQuad.isInvalid(imageWidth, imageHeight))
            return null;

        if(!LineFitter.isValidQuad(maxQuad.points, gray))
            return null;

        maxQuad.sortCorners();

        Vec2[] re = new Vec2[]{
                new Vec2(maxQuad.corner1), new Vec2(maxQuad.corner2), new Vec2(maxQuad.corner3), new Vec2(maxQuad.corner4)
        };

        return re;
    }

    public static Vec2[] findCornersInGray(ImageUInt8 gray_image, int scaled_width, int scaled_height, boolean rotate, boolean scale_to_original) {
        quads.clear();

        int thresh = GThresholdImageOps.computeOtsu(gray_image, 0, 255);

        ThresholdImageOps.threshold(gray_image, binaryImage, thresh, false);
        BinaryImageOps.removePointNoise(binaryImage, cleanImage);

        contourLabeler.process(cleanImage, labelImage);
        contours = contourLabeler.getContours().toList();

        startTimeout(500);
        for(Object contour : contours) {
            if(timerDone)
                break;
            List points = ((Contour) contour).external;
            if (points.size() < 0.02f * 1000.0F)
                continue;

            // Sides here must reach a fifth of the smaller dimension, and the loop gets 500 ms.
            float minSideLength = (float)Math.pow(Math.min(0.2f * imageWidth, 0.2f * imageHeight), 2.0F);

            float splitDistance = 0.021f * imageWidth,
                    minContourAreaConvex =0.025f, convexHullTol = 10;
            List polygon = ShapeFittingOps.fitPolygon(points, true, Math.min(splitDistance, 0.021f * imageHeight),
                    minContourAreaConvex, (int)convexHullTol);

            List segments = LineFitter.fitSegments(polygon, minSideLength, gray_image);
            int numSides = segments.size();
            if (numSides <= 3)
                continue;

            segments = LineFitter.mergeSegments(segments);
            numSides = segments.size();

            if (numSides == 4) {
                Quadrilateral quad = new Quadrilateral(segments);
                quads.add(quad);
            }
        }

        timerDone = true;

        if(quads.size()==0)
            return null;

        Collections.sort(quads, new QuadAreaComparator());
        Quadrilateral maxQuad = (Quadrilateral) quads.get(quads.size()-1);
        if( maxQuad.isInvalid(imageWidth, imageHeight))
            return null;

        if(!LineFitter.isValidQuad(maxQuad.points, gray_image))
            return null;

        // Rotation precedes sortCorners, so corner order refers to the rotated frame.
        if(rotate)
            rotateQuad(maxQuad);

        maxQuad.sortCorners();

        Vec2[] re = new Vec2[]{
                new Vec2(maxQuad.corner1), new Vec2(maxQuad.corner2), new Vec2(maxQuad.corner3), new Vec2(maxQuad.corner4)
        };

        if(scale_to_original) {
            // The factors divide by the rotated frame's width (imageHeight) and height
            // (imageWidth): imageHeight 320 and scaled_width 1280 give scaleX 4.
            float scaleX = (float) scaled_width / imageHeight, scaleY = (float) scaled_height / imageWidth;
            for (Vec2 c : re)
                c.scaleXY(scaleX, scaleY);
        }

        return re;
    }
}
