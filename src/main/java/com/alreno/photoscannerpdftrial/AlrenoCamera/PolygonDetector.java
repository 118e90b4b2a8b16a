/*
 * Holds the latest four page corners and when they were found, filled by a PolygonDetectTask that
 * each detectAsync call starts. done and lastDetectionTime are volatile, so their writes are
 * visible to other threads.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.os.AsyncTask;

import boofcv.struct.image.ImageUInt8;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.Utils.FrameTimer;

public class PolygonDetector {
    FrameTimer timer = new FrameTimer("Mean time polygons detection = ");

    public Vec2[] corners = new Vec2[4];

    public volatile long lastDetectionTime;
    public volatile boolean done;

    public void detectAsync(ImageUInt8 image) {
        new PolygonDetectTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ImageUInt8[] {image});
    }
}
