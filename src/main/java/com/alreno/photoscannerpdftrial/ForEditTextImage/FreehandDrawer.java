/*
 * Records finger strokes into one Path drawn with one stroke Paint. onTouchEvent starts a subpath
 * on ACTION_DOWN. On MOVE and UP it appends the batched historical points and the current point,
 * reports the change to EditModeView, and invalidates only the area around the new segment.
 * Callers can draw the path as it is, draw a scaled copy for a canvas of another size, or rewrite
 * it into another coordinate space with the scaleAndOffset methods. The stroke width moves in
 * steps of 3 within the limits set by increase and decrease.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.EditModeView;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Collects freehand strokes as one Path drawn with a single Paint. Touch coordinates are view
 * pixels; scaleAndOffset rewrites the path in place, drawScaled draws a scaled copy.
 */
public class FreehandDrawer
{

    /**
     * Holds the paint's width while drawScaled temporarily scales it.
     */
    float savedStrokeWidth;
    /**
     * The default width is 18; halfStrokeWidth (9 by default) pads the invalidated area, and
     * lastX/lastY hold the previous touch point.
     */
    private float strokeWidth = 18f, strokeStep = 3f, halfStrokeWidth = strokeWidth / 2f, lastX, lastY;

    Paint paint = new Paint();

    private Path path = new Path();

    /**
     * Reused for every touch event; it covers only the points of the latest event, not the whole
     * path.
     */
    private final RectF dirtyRect = new RectF();

    private View view;

    public FreehandDrawer(View view) {

        this.view = view;

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
    }

    /**
     * Grows the rectangle to include one point. Because left never exceeds right here, a point
     * cannot be beyond both edges, so else-if is enough.
     */
    private void extendDirtyRect(float historicalX, float historicalY) {

        if (historicalX < dirtyRect.left) {
            dirtyRect.left = historicalX;
        } else if (historicalX > dirtyRect.right) {
            dirtyRect.right = historicalX;
        }

        if (historicalY < dirtyRect.top) {
            dirtyRect.top = historicalY;
        } else if (historicalY > dirtyRect.bottom) {
            dirtyRect.bottom = historicalY;
        }
    }

    /**
     * Resets the rectangle to the box spanning the previous and current points. For example, last
     * (10, 40) and event (30, 20) give left 10, right 30, top 20, bottom 40.
     */
    private void updateDirtyRect(float eventX, float eventY) {

        dirtyRect.left = Math.min(lastX, eventX);
        dirtyRect.right = Math.max(lastX, eventX);
        dirtyRect.top = Math.min(lastY, eventY);
        dirtyRect.bottom = Math.max(lastY, eventY);
    }

    /**
     * Only the stroke width is restored; drawScaled leaves the path itself unscaled.
     */
    private void restoreStrokeWidth() {
        // Puts back the width that drawScaled saved before it scaled the paint.
        paint.setStrokeWidth(savedStrokeWidth);
        path.transform(new Matrix());
    }

    public void clearPath() {
        path.reset();
    }

    /**
     * The scale pivots on (0.5, 0.5), so a point p becomes 0.5 + dw * (p - 0.5) before the offset.
     * The stroke width is multiplied by the mean factor; dw 2 and dh 4 turn 18 into 54. Repeated
     * calls compound.
     */
    public void scaleAndOffset(float dw, float dh, float dx, float dy) {
        Matrix matrix = new Matrix();
        matrix.setScale(dw, dh, 0.5f, 0.5f);

        paint.setStrokeWidth(paint.getStrokeWidth()*(dw+dh)/2f);

        path.transform(matrix);
        path.offset(dx ,dy);
    }

    public void scaleAndOffsetRatio(float rw, float rh, float sw, float sh, float dx, float dy) {
        // The total factor is the ratio times the scale. For example, rw 0.5 and sw 4 give dw 2;
        // the path and the width are then changed exactly as in scaleAndOffset.
        float dw = rw * sw, dh = rh * sh;

        Matrix matrix = new Matrix();
        matrix.setScale(dw, dh, 0.5f, 0.5f);

        paint.setStrokeWidth((dw+dh)* paint.getStrokeWidth()/2f);

        path.transform(matrix);
        path.offset(dx ,dy);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void showColorPicker(Context context) {
        new AmbilWarnaDialog(context, paint.getColor(), true, new BrushColorListener(this)).show();
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void drawScaled(Canvas canvas, int width, int height) {
        savedStrokeWidth = paint.getStrokeWidth();

        // The factors map the given drawing size onto the canvas. For example, a 2000-pixel canvas
        // and width 1000 give dw 2.
        float    dw = ((float)canvas.getWidth())/width,
                dh = ((float)canvas.getHeight())/height;

        Matrix matrix = new Matrix();
        matrix.setScale(dw, dh, 0.5f, 0.5f);

        paint.setStrokeWidth(paint.getStrokeWidth()*(dw+dh)/2f);

        Path scaledPath = new Path();
        // Transforming into a separate Path leaves the stored path in its original coordinates.
        path.transform(matrix, scaledPath);

        canvas.drawPath(scaledPath, paint);

        restoreStrokeWidth();
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        float eventX = event.getX();
        float eventY = event.getY();

        // Only DOWN, MOVE and UP are handled; every other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo opens a new subpath, so a new stroke is not joined to the end of the
                // previous one.
                path.moveTo(eventX, eventY);
                lastX = eventX;
                lastY = eventY;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                updateDirtyRect(eventX, eventY);
                // MOVE events batch the intermediate samples since the last event; adding each in
                // order keeps fast strokes smooth and includes them in the dirty area.
                int HistorySize = event.getHistorySize();
                float historicalX, historicalY;
                for (int i = 0; i < HistorySize; i++) {
                    historicalX = event.getHistoricalX(i);
                    historicalY = event.getHistoricalY(i);
                    extendDirtyRect(historicalX, historicalY);
                    path.lineTo(historicalX, historicalY);
                }

                path.lineTo(eventX, eventY);

                EditModeView.markChanged(false);

                // The box is padded by half the stroke width so the edges of a thick line fall
                // inside the redrawn region; the int casts truncate.
                view.invalidate(
                        (int) (dirtyRect.left - halfStrokeWidth),
                        (int) (dirtyRect.top - halfStrokeWidth),
                        (int) (dirtyRect.right + halfStrokeWidth),
                        (int) (dirtyRect.bottom + halfStrokeWidth));

                lastX = eventX;
                lastY = eventY;
                return true;
            default: return false;
        }
    }

    public boolean isEmpty() { return path.isEmpty(); }

    public void resetToDefaults() {
        strokeWidth = 18f;
        halfStrokeWidth = strokeWidth / 2f;

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        path.transform(new Matrix());

        // Removes every stroke; the color and width reset above stay in effect.
        clearPath();
    }

    public void increaseStrokeWidth() {
        // The width is read from the paint, so a scaled width also feeds in. Below 50 it grows by
        // 3: from 18 it steps 21, 24 … 48, 51 and then stays.
        strokeWidth = paint.getStrokeWidth() < 50f ? paint.getStrokeWidth() + strokeStep : paint.getStrokeWidth(); halfStrokeWidth = strokeWidth/2f; paint.setStrokeWidth(strokeWidth);
    }

    public void decreaseStrokeWidth() {
        // Above 5 it shrinks by 3: from 18 it steps 15, 12, 9, 6, 3 and then stays at 3.
        strokeWidth = paint.getStrokeWidth() > 5f ? paint.getStrokeWidth() - strokeStep : paint.getStrokeWidth(); halfStrokeWidth = strokeWidth/2f; paint.setStrokeWidth(strokeWidth);
    }

    public int getColor() { return paint.getColor(); }

    public Path getPath() { return path; }

    public Paint getPaint() { return paint; }
}
