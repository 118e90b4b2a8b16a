/*
 * Holds one freehand stroke, a Path plus the Paint that strokes it. Its width moves in steps of 3
 * within fixed bounds, and it can be drawn as is or scaled and shifted onto another canvas.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class BrushStroke {

    public Path path;
    public RectF clipRect;
    public Paint paint;
    public float strokeWidth;

    /**
     * Translucent strokes get alpha 160 of 255, about 63% opacity, and opaque ones get full alpha;
     * every new stroke starts 25 wide with round joins.
     */
    public BrushStroke(int color, boolean translucent) {
        path = new Path();
        strokeWidth = 25f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setAlpha(translucent ? 160 : 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(strokeWidth);
    }
    /**
     * Copies the other stroke's paint and width but starts with a fresh empty path, so the two
     * share no geometry; clipRect is left null.
     */
    public BrushStroke(BrushStroke other) {
        this.path = new Path();
        this.paint = new Paint(other.paint);
        this.strokeWidth = other.strokeWidth;
    }
    public void thicken() {
        // Adds 3 while the width is under 150, so from 25 the width stops at 151 (25 + 42·3),
        // since 148 still passes the test.
        strokeWidth = paint.getStrokeWidth() < 150f ? paint.getStrokeWidth() + 3f : paint.getStrokeWidth();
        paint.setStrokeWidth(strokeWidth);
    }
    public void draw(Canvas c) {
        c.drawPath(path, paint);
    }
    public void drawScaled(Canvas c, float scaleX, float scaleY,  float offX, float offY) {
        Path tmpPath = new Path(path);
        Matrix scb = new Matrix();
        Paint tmp_paint = new Paint(paint);
        // Scales about the point (0.5, 0.5) before offsetting; the width uses the mean of both
        // scales, e.g. width 25 with scales 2 and 4 draws at 75.
        scb.setScale(scaleX, scaleY, 0.5f, 0.5f);
        tmp_paint.setStrokeWidth(paint.getStrokeWidth()*(scaleX+scaleY)/2.f);
        tmpPath.transform(scb);
        tmpPath.offset(offX, offY);
        c.drawPath(tmpPath, tmp_paint);
    }
    public void setClipRect(RectF rect) {
        clipRect = (rect == null ? null : new RectF(rect));
    }
    public void thin() {
        // Subtracts 3 while the width is over 5, so from 25 it ends at 4 after seven steps (25 −
        // 7·3).
        strokeWidth = paint.getStrokeWidth() > 5f ? paint.getStrokeWidth() - 3f : paint.getStrokeWidth();
        paint.setStrokeWidth(strokeWidth);
    }

    public boolean isEmpty() {
        return path.isEmpty();
    }

    public void clear() {
        path.reset();
        paint.setStrokeWidth(25f);
    }

}
