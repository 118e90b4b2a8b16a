/*
 * Draws a center icon with four arrow handles around it. initArms places one arrow 20 to 60 units
 * right of a point, turns it 45 degrees, and derives the other three by successive 90-degree
 * turns. drawHandle moves every arm along with the icon. toggleIcon reverses every arm and swaps
 * between the two icons. The constructor loads the icons through MainScreen.currentActivity, which
 * must already be set.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

public class ContourHandles {

    ArrowHandle[]   arms = new ArrowHandle[4];
    Vec2            center = new Vec2();
    Paint armPaint, linePaint, fillPaint;
    Bitmap fullscreenIcon, minimizeIcon, currentIcon;

    public ContourHandles(){
        armPaint = new Paint();
        linePaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setColor(Dimensions.blueColor);
        linePaint.setColor(Dimensions.blueColor);
        armPaint.setColor(Dimensions.blueColor);
        linePaint.setStrokeWidth(3.0f);
        armPaint.setStrokeWidth(3.0f);
        fillPaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        armPaint.setAntiAlias(true);

        fullscreenIcon  = BitmapFactory.decodeResource(MainScreen.currentActivity.getResources(), R.drawable.fullscreenlight);
        minimizeIcon    = BitmapFactory.decodeResource(MainScreen.currentActivity.getResources(), R.drawable.minimizelight);
        currentIcon = fullscreenIcon;
    }

    /**
     * Rotates about the coordinate origin rather than a given point, so callers pass vectors or
     * offsets. Android's Matrix turns positive angles clockwise on screen because y points down.
     */
    public static Vec2 rotatePoint(Vec2 in, float angle) {
        Matrix conversion = new Matrix();
        float[] computed = new float[]{in.x, in.y};
        conversion.setRotate(angle);
        conversion.mapPoints(computed);
        return new Vec2(computed[0], computed[1]);
    }

    /**
     * Shifts each arm's origin and target by the center's movement. Wings and direction are
     * relative vectors and need no change. initArms must have run first, or the arms array holds
     * nulls.
     */
    private void moveArms(Vec2 newCenter) {
        Vec2 difference = new Vec2(newCenter.difference(center));
        for (ArrowHandle h : arms) {
            h.origin.add(difference);
            h.target.add(difference);
        }
        center.copyFrom(newCenter);
    }

    public void toggleIcon() {
        for (ArrowHandle h : arms) {
            h.reverse();
        }
        if (currentIcon.equals(minimizeIcon))
            currentIcon = fullscreenIcon;
        else
            currentIcon = minimizeIcon;
    }

    public void drawHandle(Canvas c, Vec2 pos, float pivotRadius) {
        moveArms(pos);
        // The icon bitmap is centered on the new center point.
        c.drawBitmap(currentIcon, center.x - (currentIcon.getWidth() / 2), center.y - (currentIcon.getHeight() / 2), fillPaint);
    }

    /**
     * For example, position (100,100) gives arm 0 from (120,100) to (160,100). After the 45-degree
     * turn its origin is about (114.1,114.1) and its target about (142.4,142.4).
     */
    public void initArms(Vec2 position) {
        center.copyFrom(position);
        arms[0] = new ArrowHandle(this);
        arms[0].setEndpoints(position.sum(new Vec2(20, 0)), position.sum(new Vec2(60, 0)));
        arms[0] = arms[0].rotatedCopy(45.0f, center);
        arms[1] = arms[0].rotatedCopy(90.0f, center);
        arms[2] = arms[1].rotatedCopy(90.0f, center);
        arms[3] = arms[2].rotatedCopy(90.0f, center);
    }

}
