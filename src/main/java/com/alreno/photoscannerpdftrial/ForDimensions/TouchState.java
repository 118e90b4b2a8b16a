/*
 * Mutable holder for one touch gesture: points, timestamps, indices and mode flags. reset prepares
 * it for the next gesture.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

public class TouchState {
    public boolean isTracking;

    public boolean isDoubleTap;
    public Vec2 pointA = new Vec2();
    public Vec2 pointB = new Vec2();
    public Vec2 pointC = new Vec2();
    public Vec2 pointD = new Vec2();

    public boolean isFirst = true;
    public long downTime = 0;
    public long upTime = 0;

    public boolean enabled = true;


    public boolean isScrolling=false;
    public boolean isScaling=false;
    public boolean isRotating=false;
    public boolean isFlinging=false;
    public boolean isLocked=false;

    public int activeIndex;
    public int startIndex;
    public int endIndex;

    public boolean isZooming;
    public boolean isTall;

    /**
     * pointD, activeIndex, isZooming and isTall are not touched here and keep the values from the
     * last gesture.
     */
    public void reset()
    {
        pointA.set(0, 0);
        pointB.set(0, 0);
        pointC.set(0, 0);

        startIndex = 0;
        endIndex = 0;

        downTime = 0;
        upTime = 0;

        isTracking = false;
        isDoubleTap = false;
        isFirst = true;
        enabled = true;
        isScrolling=false;
        isScaling=false;
        isRotating=false;
        isFlinging=false;
        isLocked=false;

    }

}
