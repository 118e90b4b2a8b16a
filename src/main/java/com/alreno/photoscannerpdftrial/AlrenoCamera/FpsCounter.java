/*
 * Holds the running sum, countdown and published average that RectangleDetector.updateFps uses to
 * average per-frame rates over period calls.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

class FpsCounter {
    final RectangleDetector owner;
    float accumulator;
    int countdown;
    int period;
    long lastTimeMillis;
    float fps;

    FpsCounter(RectangleDetector owner) {
        this.owner = owner;
        accumulator = 0.0f;
        countdown = 3;
        period = 3;
        lastTimeMillis = 0L;
    }
}
