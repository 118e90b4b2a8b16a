/*
 * Owns the Hough line-detector settings and the objects LineDetectionTask works with: the resizer,
 * the line refiner and the rectangle tracker. processFrame starts a new task on the shared pool
 * for each frame it receives. readyForFrame is cleared by the caller and set again by the task.
 * The static detecting flag chooses tracking over fresh detection for every instance.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.os.AsyncTask;

import boofcv.abst.feature.detect.line.DetectLineHoughFoot;
import boofcv.factory.feature.detect.line.ConfigHoughFoot;
import boofcv.factory.feature.detect.line.FactoryDetectLineAlgs;
import boofcv.struct.image.ImageSInt16;
import boofcv.struct.image.ImageUInt8;

import java.util.ArrayList;
import java.util.List;

public class LineDetector {
    private static float sensitivity = 25, savedSensitivity = 25;
    private static int minLineSize = 13, savedMinLineSize = 13,
                       peakCount = 30, savedPeakCount = 30,
                       peakSpacing = 6, savedPeakSpacing = 6;
    private static float angleSpacing = 16, savedAngleSpacing = 16;

    /**
     * Volatile so the task's write is visible to whichever thread checks the flag next.
     */
    public volatile boolean readyForFrame;

    static boolean detecting;
    List lines;
    ContourQuad contour;
    List screenLines;
    public static DetectLineHoughFoot detector;

    FrameResizer resizer;
    LinePointsRefiner contourBuilder;
    RectangleDetector tracker;

    public LineDetector() {
        this.screenLines = new ArrayList();
        this.contourBuilder = new LinePointsRefiner();
        this.tracker = new RectangleDetector();
        this.resizer = new FrameResizer();
    }

    public static void createDetector() {
        // Built from the current static values, passed in ConfigHoughFoot's positional order.
        // restoreParams changes only the values, so createDetector must run again for them to take
        // effect.
        detector = FactoryDetectLineAlgs.houghFoot(new ConfigHoughFoot(peakCount, peakSpacing, (int)angleSpacing, sensitivity, minLineSize), ImageUInt8.class, ImageSInt16.class);
    }

    public void restoreParams() {
        peakCount = savedPeakCount;
        peakSpacing = savedPeakSpacing;
        angleSpacing = savedAngleSpacing;
        minLineSize = savedMinLineSize;
        sensitivity = savedSensitivity;
    }

    public void processFrame(byte[] bytes) {
        new LineDetectionTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{bytes});
    }
}
