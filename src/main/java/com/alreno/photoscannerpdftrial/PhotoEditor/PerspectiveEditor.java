/*
 * Lets the user reshape the photo's proportions on screen. A rectangle in corners, centered in the
 * fitted image, stands for the target shape. Each draw rebuilds matrix so that
 * Dimensions.scaledBitmap is stretched to that rectangle's width-to-height ratio. setRatio, given
 * an index into ratios, rebuilds the rectangle. Only in the free mode are its edge handles drawn
 * and touches taken; each drag resizes the rectangle about its center at constant targetArea,
 * within isValidQuad's limits. draw lays everything out lazily on its first call after
 * construction or deactivate, and the other methods rely on that call having run.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.photomyne.albumscanner.R;

public class PerspectiveEditor implements RegimeHandler {
    private boolean initialized;
    /**
     * Rebuilt from the current corners by updateMatrix on each draw; maps scaledBitmap pixels to
     * view coordinates.
     */
    Matrix matrix;
    private TouchState[] dragHandles;
    /**
     * Corners in view coordinates, clockwise from top-left (0 top-left, 1 top-right, 2
     * bottom-right, 3 bottom-left); initQuad and setRatio store new Vec2 objects here, while
     * dragCorner moves them in place.
     */
    public Vec2[] corners;
    /**
     * Edge midpoints: 0 top, 1 right, 2 bottom, 3 left. Allocated once by initQuad and refreshed
     * in place by drawQuad, so pickHandle tests the positions from the last draw.
     */
    private Vec2[] midpoints;
    private Paint linePaint;
    private Paint handlePaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private Path quadPath;
    private final int pointCount = 4;
    /**
     * Area of the rectangle; dragCorner holds it fixed, so lengthening one side shortens the
     * other.
     */
    private float targetArea;
    private final float touchRadius = 100.0f;
    private final float sizeFactor = 0.333f;
    /**
     * Upper and lower shares of fittedWidth and fittedHeight that initQuad turns into maxX/maxY
     * and minX/minY.
     */
    private final float maxFactor = 0.7f;
    private final float minFactor = 0.15f;
    /**
     * Neither width over height nor height over width may exceed this in isValidQuad.
     */
    private final float maxAspect = 3.0f;
    private int cornerSize, lineOffset;
    private final int handleLength = 40;
    private final int handleGap = 30;
    /**
     * Ratio in force, read by draw and onTouchEvent; any value other than -1 hides the handles and
     * lets touches pass.
     */
    private float currentRatio;
    // -1: free quad edited by hand, -2: the image's own ratio
    private float[] ratios = new float[]{-1, -2, 0.70706f, 1.4143f,
            0.63061f, 1.58577f, 1.0f, 0.5f, 2.0f};
    private float minX, maxX, minY, maxY;
    private boolean needsLayout;
    /**
     * scaledBitmap's width over height, set by initQuad; updateMatrix measures the rectangle's
     * stretch against it.
     */
    float aspectRatio;
    ApplyListener listener;
    Vec2 dragPoint;

    //region Editor views binding
    private View.OnTouchListener ratioTouchListener;
    private HorizontalScrollView ratioScroll;
    //endregion

    public PerspectiveEditor(HorizontalScrollView ratioScroll) {
        dragPoint = new Vec2();
        matrix = new Matrix();
        ratioTouchListener = new MenuTouchListener(this);
        // Slots stay null until initQuad, so drawQuad and pickHandle need a first draw to have
        // run.
        dragHandles = new TouchState[1];
        corners = new Vec2[pointCount];
        midpoints = new Vec2[pointCount];
        bindScrollView(ratioScroll);
        initialized = false;

        // Every paint starts from this color; the setAlpha calls that follow replace its alpha, so
        // the line and handle paints are opaque and fillPaint sits near half opacity (120 of 255).
        int blackTranslucent = PhotoEditorView.instance.getResources().getColor(R.color.frameTextSignMode);

        linePaint = new Paint();
        linePaint.setColor(blackTranslucent);
        linePaint.setStrokeWidth(4.0f);
        linePaint.setAlpha(255);
        linePaint.setAntiAlias(true);

        handlePaint = new Paint();
        handlePaint.setColor(blackTranslucent);
        handlePaint.setAntiAlias(true);
        handlePaint.setAlpha(255);
        handlePaint.setStrokeWidth(8.0f);

        fillPaint = new Paint();
        fillPaint.setColor(blackTranslucent);
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(120);

        // Only strokePaint uses STROKE style, so the quad outline is hollow while the other paints
        // fill.
        strokePaint = new Paint();
        strokePaint.setColor(blackTranslucent);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(6.0f);
        strokePaint.setStyle(Paint.Style.STROKE);

        quadPath = new Path();
    }

    //region Private methods
    int findRatioIndex(String text) {
        // Scans only the odd-indexed children of the scroll's LinearLayout, the same ones
        // bindScrollView wires up, and returns the matching label's position among them; e.g. a
        // match at child 5 gives 2. When no label equals text the result is 0, the same as a match
        // on the first.
        int result = 0;
        LinearLayout container = ((LinearLayout) ratioScroll.getChildAt(0));
        for (int i = 1; i < container.getChildCount(); i += 2) {
            RelativeLayout ratio = (RelativeLayout) container.getChildAt(i);
            TextView valueText = (TextView) ratio.getChildAt(0);
            if (valueText.getText().toString().contentEquals(text))
                return result;
            result++;
        }

        return 0;
    }

    private void dragCorner(float x, float y, TouchState handle) {
        // pointB becomes the step since the last accepted touch, kept in pointA.
        handle.pointB.set(x - handle.pointA.x, y - handle.pointA.y);
        float margin = 0.5f;
        // endIndex names the dragged edge's midpoint. The dragged axis follows the finger and the
        // other axis is solved from targetArea, with each edge taking half of every change so the
        // center stays put. E.g. a 300x200 rectangle (area 60000) with its top edge pulled down
        // 20: solveHeight 180, solveWidth 333.3, dW 33.3, so the top corners drop 10, the bottom
        // corners rise 10 and each side moves out 16.7.
        switch (handle.endIndex) {
            case 0:
                float solveHeight = Math.abs(corners[3].y - corners[0].y - handle.pointB.y);
                float solveWidth = targetArea / solveHeight;
                // A rejected size returns before pointA is updated, so the next move measures the
                // whole drag from the last accepted point.
                if (!isValidQuad(solveWidth, solveHeight))
                    return;
                float dW = solveWidth - Math.abs(corners[1].x - corners[0].x);
                corners[0].translate(-margin * dW, handle.pointB.y * margin);
                corners[1].translate(margin * dW, handle.pointB.y * margin);
                corners[2].translate(margin * dW, handle.pointB.y * -margin);
                corners[3].translate(-margin * dW, handle.pointB.y * -margin);
                break;

            case 1:
                // Right edge: a move of dx to the right adds dx to the width; dH is the old height
                // minus the new.
                solveWidth = Math.abs(corners[1].x - corners[0].x + handle.pointB.x);
                solveHeight = targetArea / solveWidth;
                if (!isValidQuad(solveWidth, solveHeight))
                    return;
                float dH = Math.abs(corners[3].y - corners[0].y) - solveHeight;
                corners[1].translate(handle.pointB.x * margin, margin * dH);
                corners[2].translate(handle.pointB.x * margin, -margin * dH);
                corners[0].translate(handle.pointB.x * -margin, margin * dH);
                corners[3].translate(handle.pointB.x * -margin, -margin * dH);
                break;

            case 2:
                // Bottom edge: a downward dy adds to the height; dW is the old width minus the
                // new.
                solveHeight = Math.abs(corners[3].y - corners[0].y + handle.pointB.y);
                solveWidth = targetArea / solveHeight;
                if (!isValidQuad(solveWidth, solveHeight))
                    return;
                dW = Math.abs(corners[1].x - corners[0].x) - solveWidth;
                corners[0].translate(margin * dW, handle.pointB.y * -margin);
                corners[1].translate(-margin * dW, handle.pointB.y * -margin);
                corners[2].translate(-margin * dW, handle.pointB.y * margin);
                corners[3].translate(margin * dW, handle.pointB.y * margin);
                break;

            case 3:
                // Left edge: a leftward move (negative dx) widens; dH is the new height minus the
                // old.
                solveWidth = Math.abs(corners[1].x - corners[0].x - handle.pointB.x);
                solveHeight = targetArea / solveWidth;
                if (!isValidQuad(solveWidth, solveHeight))
                    return;
                dH = solveHeight - Math.abs(corners[3].y - corners[0].y);
                corners[1].translate(handle.pointB.x * -margin, -margin * dH);
                corners[2].translate(handle.pointB.x * -margin, margin * dH);
                corners[0].translate(handle.pointB.x * margin, -margin * dH);
                corners[3].translate(handle.pointB.x * margin, margin * dH);
                break;
        }

        handle.pointA.set(x, y);
    }

    /**
     * Index 0 (-1) only redraws, keeping the current corners and turning on the handles and touch;
     * any other index builds a new centered rectangle of that ratio with a new targetArea.
     */
    void setRatio(int ratioIndex) {
        currentRatio = ratios[ratioIndex];
        if (currentRatio != -1)
            ;
        else {
            PhotoEditorView.instance.invalidate();
            return;
        }
        // Index 1 (-2) resolves to scaledBitmap's own width over height.
        if (currentRatio == -2)
            currentRatio = Dimensions.scaledBitmap.getWidth() / (float) Dimensions.scaledBitmap.getHeight();
        Log.e("TEST", "setNewRatio = " + currentRatio);
        float targetQuadWidth = 0, targetQuadHeight = 0;
        // A ratio above imageAspect starts from the view width, otherwise from the view height;
        // e.g. in a 1080x1920 view, ratio 2.0 above imageAspect gives 1080x540, which sizeFactor
        // then shrinks to about 359.6x179.8.
        if (currentRatio > PhotoEditorView.photoContour.imageAspect) {
            targetQuadWidth = PhotoEditorView.instance.getWidth();
            targetQuadHeight = targetQuadWidth / currentRatio;
        } else {
            targetQuadHeight = PhotoEditorView.instance.getHeight();
            targetQuadWidth = currentRatio * targetQuadHeight;
        }
        float margin = 0.5f;
        targetQuadWidth = targetQuadWidth * sizeFactor;
        targetQuadHeight = targetQuadHeight * sizeFactor;

        if (currentRatio > PhotoEditorView.photoContour.imageAspect) {
            targetQuadHeight = targetQuadWidth / currentRatio;
        } else {
            targetQuadWidth = currentRatio * targetQuadHeight;
        }

        float initialWidth = PhotoEditorView.photoContour.fittedWidth;
        float initialHeight = PhotoEditorView.photoContour.fittedHeight;
        // The new area drives later drags; minX to maxY keep the values initQuad set.
        targetArea = targetQuadWidth * targetQuadHeight;

        // Half the leftover room on each axis, added to transform.origin, centers the rectangle in
        // the fitted image; e.g. fitted width 1080 and rectangle width 359.6 give offsetX about
        // 360.2.
        float offsetX = margin * (initialWidth - targetQuadWidth);
        float offsetY = margin * (initialHeight - targetQuadHeight);
        corners[0] = PhotoEditorView.photoContour.transform.origin.sum(new Vec2(offsetX, offsetY));
        corners[1] = new Vec2(corners[0].x + targetQuadWidth, corners[0].y);
        corners[2] = new Vec2(corners[0].x + targetQuadWidth, corners[0].y + targetQuadHeight);
        corners[3] = new Vec2(corners[0].x, corners[0].y + targetQuadHeight);
        PhotoEditorView.instance.invalidate();
    }

    private void logSize(int bWidth, int bHeight) {
        String width = String.valueOf(bWidth);
        width.substring(0, Math.min(width.length(), 4));
        String height = String.valueOf(bHeight);
        height.substring(0, Math.min(height.length(), 4));
    }

    private void bindScrollView(HorizontalScrollView ratioScroll) {
        this.ratioScroll = ratioScroll;
        LinearLayout container = (LinearLayout) this.ratioScroll.getChildAt(0);
        // Only odd-indexed children receive ratioTouchListener, the same children findRatioIndex
        // scans.
        for (int i = 0; i < container.getChildCount(); i++)
            if (i % 2 != 0)
                container.getChildAt(i).setOnTouchListener(ratioTouchListener);
    }

    /**
     * Sets pick.endIndex to the midpoint nearest (x, y) and stores the touch in pointA as the
     * drag's start. The tree keeps the smaller of each compared pair of squared distances; e.g. 9,
     * 4, 16, 25 for midpoints 0 to 3 picks 1.
     */
    private void pickHandle(float x, float y, TouchState pick) {
        float distSquared0 = midpoints[0].subtracted(x, y).lengthSquared();
        float distSquared1 = midpoints[1].subtracted(x, y).lengthSquared();
        float distSquared2 = midpoints[2].subtracted(x, y).lengthSquared();
        float distSquared3 = midpoints[3].subtracted(x, y).lengthSquared();

        pick.pointA.set(x, y);
        if (distSquared0 > distSquared1) {
            if (distSquared1 > distSquared2) {
                if (distSquared2 > distSquared3) {
                    pick.endIndex = 3;
                } else {
                    pick.endIndex = 2;
                }
            } else {
                if (distSquared1 > distSquared3) {
                    pick.endIndex = 3;
                } else {
                    pick.endIndex = 1;
                }
            }
        } else {
            if (distSquared0 > distSquared2) {
                if (distSquared2 > distSquared3) {
                    pick.endIndex = 3;
                } else {
                    pick.endIndex = 2;
                }
            } else {
                if (distSquared0 > distSquared3) {
                    pick.endIndex = 3;
                } else {
                    pick.endIndex = 0;
                }
            }
        }
    }

    private void drawQuad(Canvas g) {
        // Midpoints are refreshed before anything is drawn, so the handles and later hit tests
        // follow the current corners.
        corners[0].lerpInto(corners[1], 0.5f, midpoints[0]);
        corners[1].lerpInto(corners[2], 0.5f, midpoints[1]);
        corners[2].lerpInto(corners[3], 0.5f, midpoints[2]);
        corners[3].lerpInto(corners[0], 0.5f, midpoints[3]);

        quadPath.reset();
        quadPath.moveTo(corners[0].x, corners[0].y);
        quadPath.lineTo(corners[1].x, corners[1].y);
        quadPath.lineTo(corners[2].x, corners[2].y);
        quadPath.lineTo(corners[3].x, corners[3].y);
        quadPath.close();
        g.drawPath(quadPath, strokePaint);

        // Squares centered on each midpoint: half-size lineOffset in fillPaint, then half-size
        // cornerSize in handlePaint.
        g.drawRect(midpoints[0].x - lineOffset, midpoints[0].y - lineOffset, midpoints[0].x + lineOffset, midpoints[0].y + lineOffset, fillPaint);
        g.drawRect(midpoints[1].x - lineOffset, midpoints[1].y - lineOffset, midpoints[1].x + lineOffset, midpoints[1].y + lineOffset, fillPaint);
        g.drawRect(midpoints[2].x - lineOffset, midpoints[2].y - lineOffset, midpoints[2].x + lineOffset, midpoints[2].y + lineOffset, fillPaint);
        g.drawRect(midpoints[3].x - lineOffset, midpoints[3].y - lineOffset, midpoints[3].x + lineOffset, midpoints[3].y + lineOffset, fillPaint);

        g.drawRect(midpoints[0].x - cornerSize, midpoints[0].y - cornerSize, midpoints[0].x + cornerSize, midpoints[0].y + cornerSize, handlePaint);
        g.drawRect(midpoints[1].x - cornerSize, midpoints[1].y - cornerSize, midpoints[1].x + cornerSize, midpoints[1].y + cornerSize, handlePaint);
        g.drawRect(midpoints[2].x - cornerSize, midpoints[2].y - cornerSize, midpoints[2].x + cornerSize, midpoints[2].y + cornerSize, handlePaint);
        g.drawRect(midpoints[3].x - cornerSize, midpoints[3].y - cornerSize, midpoints[3].x + cornerSize, midpoints[3].y + cornerSize, handlePaint);

        float offset = 15.0f;

        // Stems handleLength (40 px) long point outward from each edge: up, right, down and left
        // for midpoints 0 to 3.
        g.drawLine(midpoints[0].x, midpoints[0].y, midpoints[0].x, midpoints[0].y - handleLength, handlePaint);
        g.drawLine(midpoints[1].x, midpoints[1].y, midpoints[1].x + handleLength, midpoints[1].y, handlePaint);
        g.drawLine(midpoints[2].x, midpoints[2].y, midpoints[2].x, midpoints[2].y + handleLength, handlePaint);
        g.drawLine(midpoints[3].x, midpoints[3].y, midpoints[3].x - handleLength, midpoints[3].y, handlePaint);

        // Crossbars 2 * offset (30 px) wide cap each stem, giving a T shape.
        g.drawLine(midpoints[0].x + offset, midpoints[0].y - handleLength, midpoints[0].x - offset, midpoints[0].y - handleLength, handlePaint);
        g.drawLine(midpoints[1].x + handleLength, midpoints[1].y - offset, midpoints[1].x + handleLength, midpoints[1].y + offset, handlePaint);
        g.drawLine(midpoints[2].x + offset, midpoints[2].y + handleLength, midpoints[2].x - offset, midpoints[2].y + handleLength, handlePaint);
        g.drawLine(midpoints[3].x - handleLength, midpoints[3].y - offset, midpoints[3].x - handleLength, midpoints[3].y + offset, handlePaint);
    }

    /**
     * Lays out the starting rectangle in the bitmap's own ratio, centered in the fitted image, and
     * sets the drag limits and fresh touch state; draw calls it once after construction or
     * deactivate.
     */
    private void initQuad() {
        needsLayout = false;
        // Starts at sizeFactor of the fitted size, then re-derives one side from aspectRatio; e.g.
        // fitted 900x1200 gives 299.7x399.6, and aspectRatio 0.75, not above imageAspect, keeps
        // 399.6 and sets the width to 299.7.
        float targetQuadWidth = PhotoEditorView.photoContour.fittedWidth * sizeFactor;
        float targetQuadHeight = PhotoEditorView.photoContour.fittedHeight * sizeFactor;

        aspectRatio = Dimensions.scaledBitmap.getWidth() / (float) Dimensions.scaledBitmap.getHeight();
        if (aspectRatio > PhotoEditorView.photoContour.imageAspect) {
            targetQuadHeight = targetQuadWidth / aspectRatio;
        } else {
            targetQuadWidth = aspectRatio * targetQuadHeight;
        }
        // Starting in the bitmap's own ratio rather than -1 means the handles stay hidden and
        // touches pass through until setRatio(0).
        currentRatio = aspectRatio;


        float margin = 0.5f;
        float initialWidth = PhotoEditorView.photoContour.fittedWidth;
        float initialHeight = PhotoEditorView.photoContour.fittedHeight;

        float offsetX = margin * (initialWidth - targetQuadWidth);
        float offsetY = margin * (initialHeight - targetQuadHeight);
        targetArea = targetQuadWidth * targetQuadHeight;

        // Limits for isValidQuad: e.g. fitted 900x1200 allows widths 135 to 630 and heights 180 to
        // 840.
        minX = minFactor * PhotoEditorView.photoContour.fittedWidth;
        minY = minFactor * PhotoEditorView.photoContour.fittedHeight;
        maxX = maxFactor * PhotoEditorView.photoContour.fittedWidth;
        maxY = maxFactor * PhotoEditorView.photoContour.fittedHeight;

        corners[0] = PhotoEditorView.photoContour.transform.origin.sum(new Vec2(offsetX, offsetY));
        corners[1] = new Vec2(corners[0].x + targetQuadWidth, corners[0].y);
        corners[2] = new Vec2(corners[0].x + targetQuadWidth, corners[0].y + targetQuadHeight);
        corners[3] = new Vec2(corners[0].x, corners[0].y + targetQuadHeight);

        for (int i = 0; i < midpoints.length; i++) {
            midpoints[i] = new Vec2();
        }
        corners[0].lerpInto(corners[1], margin, midpoints[0]);
        corners[1].lerpInto(corners[2], margin, midpoints[1]);
        corners[2].lerpInto(corners[3], margin, midpoints[2]);
        corners[3].lerpInto(corners[0], margin, midpoints[3]);

        // Fresh TouchState objects drop any drag that was in progress.
        for (int i = 0; i < dragHandles.length; i++) {
            dragHandles[i] = new TouchState();
            dragHandles[i].reset();
        }

        String width = String.valueOf(Dimensions.mainBitmap.getWidth());
        width.substring(0, Math.min(width.length(), 4));
        String height = String.valueOf(Dimensions.mainBitmap.getHeight());
        height.substring(0, Math.min(height.length(), 4));
    }

    /**
     * Builds matrix so the bitmap shows the rectangle's width-to-height ratio, centered in the
     * view.
     */
    private void updateMatrix() {
        float targetWidth = Math.abs(corners[1].x - corners[0].x);
        float targetHeight = Math.abs(corners[3].y - corners[0].y);
        float ratio = targetWidth / targetHeight;
        // m = sqrt(ratio / aspectRatio) scales the width by m and the height by 1/m, so the area
        // holds while the aspect grows by m squared; e.g. aspectRatio 1.5 and ratio 6 give m = 2.
        float muliplier = (float) Math.sqrt(ratio / aspectRatio);
        float hMultiplier = 1.0f / muliplier;

        int previewWidth = (int) (Dimensions.mainBitmap.getWidth() * muliplier);
        int previewHeight = (int) (Dimensions.mainBitmap.getHeight() * hMultiplier);

        logSize(previewWidth, previewHeight);

        targetWidth = Dimensions.scaledBitmap.getWidth() * muliplier;
        targetHeight = Dimensions.scaledBitmap.getHeight() * hMultiplier;
        float initialWidth = 0, initialHeight = 0;
        // A box of the rectangle's ratio is sized from the view width when ratio is above
        // imageAspect, otherwise from the view height.
        if (ratio > PhotoEditorView.photoContour.imageAspect) {
            initialWidth = PhotoEditorView.instance.getWidth();
            initialHeight = initialWidth / ratio;
        } else {
            initialHeight = PhotoEditorView.instance.getHeight();
            initialWidth = ratio * initialHeight;
        }

        // The multipliers cancel, so the bitmap is drawn exactly initialWidth by initialHeight;
        // e.g. a 600-wide bitmap with m = 2 has targetWidth 1200 and finalScaleX = initialWidth /
        // 600.
        float finalScaleX = (initialWidth / targetWidth) * muliplier;
        float finalScaleY = (initialHeight / targetHeight) * hMultiplier;

        matrix.reset();
        // setTranslate replaces the matrix and each post call applies after it: bitmap center to
        // the origin, scale about it, then move to the view center.
        matrix.setTranslate(Dimensions.scaledBitmap.getWidth() * -0.5f, Dimensions.scaledBitmap.getHeight() * -0.5f);
        matrix.postScale(finalScaleX, finalScaleY);
        matrix.postTranslate(PhotoEditorView.instance.getWidth() * 0.5f, PhotoEditorView.instance.getHeight() * 0.5f);
    }
    //endregion

    @Override
    public void activate() {
        new ScaleImageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deactivate() {
        // Clearing initialized makes the next draw rebuild the rectangle, limits and touch state;
        // the ratio menu is shown here and hidden by reset.
        initialized = false;
        ratioScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {
        // The lazy layout reads photoContour's fitted size and the view size as they stand at this
        // first draw.
        if (!initialized) {
            initQuad();
            initialized = true;
        }

        updateMatrix();
        canvas.drawBitmap(Dimensions.scaledBitmap, matrix, null);
        // The rectangle is drawn only in free mode; in other modes only the reshaped picture
        // shows.
        if (currentRatio == -1)
            drawQuad(canvas);
    }

    @Override
    public void setResultListener(ApplyListener listener) {
        this.listener = listener;
    }

    /**
     * True when the width is within [minX, maxX] and the height within [minY, maxY], bounds
     * included, and neither side exceeds maxAspect times the other; e.g. with the 900x1200 limits,
     * 630x180 fails since 630/180 = 3.5.
     */
    boolean isValidQuad(float width, float height){
        return !(minY > height || height > maxY)
                && !(minX > width || width > maxX)
                && !(width / height > maxAspect || 1.0f / (width / height) > maxAspect);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Outside free mode nothing is consumed, and false lets the event go elsewhere.
        if (currentRatio == -1) {
            int pointerCount = event.getPointerCount();
            int index = event.getActionIndex();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A down picks the nearest midpoint; dragging starts only within touchRadius
                    // of it, and the event is consumed either way.
                    pickHandle(event.getX(), event.getY(), dragHandles[0]);
                    if (midpoints[dragHandles[0].endIndex].subtracted(event.getX(), event.getY()).lengthSquared() < touchRadius * touchRadius) {
                        // Stored as a pointer id; moves look up its current index with
                        // findPointerIndex.
                        dragHandles[0].activeIndex = event.getPointerId(index);
                        dragHandles[0].isTracking = true;
                    } else
                        dragHandles[0].isTracking = false;
                    result = true;
                    break;
                // Extra fingers are consumed but neither start nor change the drag.
                case MotionEvent.ACTION_POINTER_DOWN:
                    result = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (dragHandles[0].isTracking) {
                        // The tracked finger's index can shift as others go down or up, so it is
                        // found again on each move; -1 means it is not in this event.
                        int pointerIndex = event.findPointerIndex(dragHandles[0].activeIndex);
                        if (pointerIndex != -1) {
                            dragCorner(event.getX(pointerIndex), event.getY(pointerIndex), dragHandles[0]);
                            PhotoEditorView.instance.invalidate();
                        }
                    }
                    result = true;
                    break;

                case MotionEvent.ACTION_UP:
                    if (dragHandles[0].isTracking) {
                        // Only the last finger lifting ends the drag; POINTER_UP below leaves it
                        // running.
                        dragHandles[0].reset();
                        PhotoEditorView.instance.invalidate();
                    }
                    result = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    result = true;
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        return result;
    }

    @Override
    public void reset() {
        ratioScroll.setVisibility(View.INVISIBLE);
    }
}
