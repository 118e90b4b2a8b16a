/*
 * Lets the user adjust a four-corner outline over the scaled photo before perspective correction.
 * draw initialises the corners from PhotoEditorView.photoContour on first use, then paints the
 * bitmap, the outline with corner and edge handles, the outside dimming and two corner loupes.
 * onTouchEvent tracks up to two pointers in touchPoints. Each press goes through handleTouchDown,
 * which picks a centre toggle, an edge drag or a single-corner drag, and each move goes through
 * handleTouchMove, which shifts and clamps corners and rechecks self-intersection.
 * applyTransformAsync hands the public corners to TransformTask, which warps
 * Dimensions.mainBitmap.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForCheckContour.ContourHandles;
import com.alreno.photoscannerpdftrial.ForCheckContour.Corner;
import com.alreno.photoscannerpdftrial.ForCheckContour.CornerLoupe;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

public class PerspectiveController {
    /**
     * unitSize is one 120th of the view height when MainScreen.screenOrientation is 0, else of its
     * width; it is the radius of the small solid handle dots.
     */
    private int unitSize;
    private int handleSize;

    /**
     * hitRadius is 1.3 handle sizes and hitThreshold is twice that. With a 1200 px height,
     * unitSize 10 gives handleSize 30, hitRadius 39 and a centre toggle zone of 78 px.
     */
    private float hitRadius;
    private float hitThreshold;
    /**
     * Cosines between the current edge-drag axis and the two sides along which the dragged edge's
     * corners slide; set on touch down and read by moveCorners.
     */
    private float ratioA;
    private float ratioB;

    /**
     * Records which source the centre toggle last loaded: true after reloading from photoContour,
     * false after restoring CheckContourView.originalCorners.
     */
    private boolean isAlternate;
    private Vec2[] savedCorners = null;
    /**
     * Two slots, so at most two pointers are tracked at once.
     */
    private TouchState[] touchPoints = new TouchState[2];

    public Vec2[] corners = new Vec2[4];
    /**
     * Recomputed from corners in each drawOverlay and zero vectors before the first draw;
     * handleTouchDown hit-tests against the values from the last frame.
     */
    private Vec2[] midpoints = new Vec2[4];
    private Vec2 center = new Vec2();
    /**
     * tmpVecA holds the unit drag axis and tmpVecB/tmpVecC the side directions of the current edge
     * drag; they keep their values until the next edge is grabbed.
     */
    private Vec2 tmpVecA = new Vec2();
    private Vec2 tmpVecB = new Vec2();
    private Vec2 tmpVecC = new Vec2();

    private ContourHandles contour = new ContourHandles();
    private CornerLoupe leftHandle, rightHandle;

    static Vec2 [] tmpPoints = new Vec2[4];

    private Paint strokePaint;
    private Paint circlePaint;
    private Paint midHandlePaint;
    private Paint shadePaint;
    private Paint outsidePaint;
    private Paint thickStrokePaint;
    private Path outlinePath;

    /**
     * Above API 17 the outside of the outline is dimmed through a clip path; otherwise the inside
     * is tinted with shadePaint instead.
     */
    public boolean canClipPath = Build.VERSION.SDK_INT > 17;
    /**
     * True while isSelfIntersecting reports the current corners.
     */
    public boolean invalidLoop;

    Vec2 tmpPoint = new Vec2();

    static {
        for(int i=0; i<4; i++){ tmpPoints[i] = new Vec2(); }
    }

    ApplyListener listener;

    public PerspectiveController(){
        strokePaint = new Paint();
        strokePaint.setColor(Dimensions.blueColor);
        strokePaint.setStrokeWidth(4.0f);
        strokePaint.setAlpha(255);
        strokePaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setColor(Dimensions.blueColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setAlpha(255);

        midHandlePaint = new Paint();
        midHandlePaint.setColor(Dimensions.blueColor);
        midHandlePaint.setAntiAlias(true);
        midHandlePaint.setAlpha(120);

        shadePaint = new Paint();
        shadePaint.setColor(Dimensions.blueColor);
        shadePaint.setAlpha(50);

        outsidePaint = new Paint();
        outsidePaint.setColor(Color.BLACK);
        outsidePaint.setAlpha(150);

        thickStrokePaint = new Paint();
        thickStrokePaint.setColor(Dimensions.blueColor);
        thickStrokePaint.setStrokeWidth(5.0f);

        outlinePath = new Path();
    }

    private void handleTouchDown(float x, float y, TouchState touch){
        // A touch within hitThreshold of the centre toggles the corners between the detected
        // contour and photoContour, but only when a detected contour exists.
        if(CheckContourView.originalCorners != null && center.subtracted(x, y).lengthSquared() < hitThreshold * hitThreshold){
            if (isAlternate) {
                resetToContour();
                contour.toggleIcon();
                updateLoopValidity();
                isAlternate = false;
            } else {
                pushCornersToView();
                contour.toggleIcon();
                updateLoopValidity();
                isAlternate = true;
            }
            // ACTION_MOVE moves only pointers whose isFirst is set, so clearing it keeps a toggle
            // tap from dragging anything.
            touch.isFirst = false;
            PhotoEditorView.instance.invalidate();
        } else {
            // Besides choosing startIndex, this stores the touch in pointA as the start of the
            // drag.
            findNearestCorner(x, y, touch);

            float distSqA = corners[0].difference(corners[1]).lengthSquared();
            float distSqB = corners[1].difference(corners[2]).lengthSquared();
            float distSqC = corners[2].difference(corners[3]).lengthSquared();
            float distSqD = corners[3].difference(corners[0]).lengthSquared();

            // A midpoint is hit within a fifth of its edge length: a 200 px edge gives 1600, that
            // is 40 px. Earlier midpoints win where zones overlap.
            float AthresholdSq = distSqA / 25.0f;
            float BthresholdSq = distSqB / 25.0f;
            float CthresholdSq = distSqC / 25.0f;
            float DthresholdSq = distSqD / 25.0f;
            if (midpoints[0].subtracted(x, y).lengthSquared() < AthresholdSq) {
                // A touch near an edge midpoint drags that whole edge
                touch.isZooming = false;
                touch.endIndex = 0;

                // The axis runs from this edge's midpoint toward the opposite one, and each ratio
                // is the cosine between it and a side adjoining the edge; for a rectangle both
                // ratios are 1.
                tmpVecA.copyFrom(midpoints[2].difference(midpoints[0]));
                tmpVecA.normalize();

                tmpVecB.copyFrom(corners[2].difference(corners[1]).normalized());
                ratioA = tmpVecB.dotProduct(tmpVecA);

                tmpVecC.copyFrom(corners[3].difference(corners[0]).normalized());
                ratioB = tmpVecC.dotProduct(tmpVecA);

            } else if (midpoints[1].subtracted(x, y).lengthSquared() < BthresholdSq) {
                touch.isZooming = false;
                touch.endIndex = 1;

                tmpVecA.copyFrom(midpoints[3].difference(midpoints[1]));
                tmpVecA.normalize();

                tmpVecB.copyFrom(corners[3].difference(corners[2]).normalized());
                ratioA = tmpVecB.dotProduct(tmpVecA);

                tmpVecC.copyFrom(corners[0].difference(corners[1]).normalized());
                ratioB = tmpVecC.dotProduct(tmpVecA);

            } else if (midpoints[2].subtracted(x, y).lengthSquared() < CthresholdSq) {
                touch.isZooming = false;
                touch.endIndex = 2;

                tmpVecA.copyFrom(midpoints[0].difference(midpoints[2]));
                tmpVecA.normalize();

                tmpVecB.copyFrom(corners[0].difference(corners[3]).normalized());
                ratioA = tmpVecB.dotProduct(tmpVecA);

                tmpVecC.copyFrom(corners[1].difference(corners[2]).normalized());
                ratioB = tmpVecC.dotProduct(tmpVecA);

            } else if (midpoints[3].subtracted(x, y).lengthSquared() < DthresholdSq) {
                touch.isZooming = false;
                touch.endIndex = 3;

                tmpVecA.copyFrom(midpoints[1].difference(midpoints[3]));
                tmpVecA.normalize();

                tmpVecB.copyFrom(corners[1].difference(corners[0]).normalized());
                ratioA = tmpVecB.dotProduct(tmpVecA);

                tmpVecC.copyFrom(corners[2].difference(corners[3]).normalized());
                ratioB = tmpVecC.dotProduct(tmpVecA);

            } else {
                // No midpoint was hit, so only the nearest corner will move.
                touch.isZooming = true;
            }

            if(touch.isZooming){
                // Corners 0 and 3 attach the left loupe, and corners 1 and 2 the right one.
                if(touch.startIndex==0 || touch.startIndex==3) leftHandle.setTouchPointer(touch);
                else rightHandle.setTouchPointer(touch);
            }
        }
    }


    private void setPaintColor(int color){
        circlePaint.setColor(color);
        strokePaint.setAlpha(255);
        strokePaint.setColor(color);
        strokePaint.setAlpha(255);
        midHandlePaint.setColor(color);
        // Paint.setColor also overwrites alpha, so the translucent 120 is reapplied after it.
        midHandlePaint.setAlpha(120);
    }

    private void drawContour(Canvas c){
        // Both loupes read the current corners and midpoints; draw calls this after the overlay,
        // so they sit above the dimming.
        leftHandle.drawLoupe(c, Dimensions.scaledBitmap, corners, midpoints, PhotoEditorView.photoContour, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), 0);
        rightHandle.drawLoupe(c, Dimensions.scaledBitmap, corners, midpoints, PhotoEditorView.photoContour, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), 0);
    }

    private void moveCorners(TouchState touch){
        // budge is this event's delta projected on the edge axis; pointC keeps the running total
        // of deltas.
        float budge = touch.pointB.dotProduct(tmpVecA);
        touch.pointC.add(touch.pointB);
        if(!touch.isDoubleTap){
            // Edge i moves corners i and i+1 (wrapping) along their adjacent sides; for a
            // rectangle, a 10 px drag along the axis moves both corners 10 px.
            if (touch.endIndex == 0) {
                corners[1].add(tmpVecB.scaledBy(ratioA * budge));
                corners[0].add(tmpVecC.scaledBy(budge * ratioB));
            } else if (touch.endIndex == 1) {
                corners[2].add(tmpVecB.scaledBy(ratioA * budge));
                corners[1].add(tmpVecC.scaledBy(budge * ratioB));
            } else if (touch.endIndex == 2) {
                corners[3].add(tmpVecB.scaledBy(ratioA * budge));
                corners[2].add(tmpVecC.scaledBy(budge * ratioB));
            } else {
                corners[0].add(tmpVecB.scaledBy(ratioA * budge));
                corners[3].add(tmpVecC.scaledBy(budge * ratioB));
            }
            // Every corner is passed to clampPoint, not only the two that moved.
            for(int i=0; i<4; i++){
                PhotoEditorView.photoContour.clampPoint(corners[i], touch);
            }
        }
    }

    private static boolean isSelfIntersecting(Vec2 [] corners){
        // Returns false only when all four perp-dot products of consecutive edges are strictly
        // negative, so a crossed, concave or reverse-wound outline, or one with a straight or
        // zero-length side, counts as bad.
        float aprops = corners[2].difference(corners[1]).perpDot(corners[1].difference(corners[0]));
        float bprops = corners[3].difference(corners[2]).perpDot(corners[2].difference(corners[1]));
        float cprops = corners[0].difference(corners[3]).perpDot(corners[3].difference(corners[2]));
        float dprops = corners[1].difference(corners[0]).perpDot(corners[0].difference(corners[3]));
        return aprops >= 0.0f || bprops >= 0.0f || cprops >= 0.0f || dprops >= 0.0f;
    }

    private void initEditor(){
        Log.e("TEST", "START of PhotoEditor_Perspective init");

        // Corners start from photoContour.fillCorners, the same source the centre toggle reloads
        // from.
        for(int i=0; i<corners.length; i++){ corners[i] = new Vec2(); }
        PhotoEditorView.photoContour.fillCorners(corners);

        for(int i=0; i<midpoints.length; i++){ midpoints[i] = new Vec2(); }

        for(int i=0; i<touchPoints.length; i++){
            touchPoints[i] = new TouchState();
            touchPoints[i].reset();
        }

        if(MainScreen.screenOrientation == 0){
            unitSize = PhotoEditorView.instance.getHeight() / 120;
        }
        else{
            unitSize = PhotoEditorView.instance.getWidth() / 120;
        }
        handleSize = 3 * unitSize;

        hitRadius = handleSize * 1.3f;
        hitThreshold = hitRadius * 2.0f;

        setPaintColor(Dimensions.blueColor);
        isAlternate = false;
        // The centre toggle handle is drawn while there is a detected contour to toggle to.
        savedCorners = CheckContourView.originalCorners;

        // The centre is the plain average of the four corners and anchors the toggle arms.
        center.set(
                (corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4.0f,
                (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4.0f
        );
        contour.initArms(center);

        leftHandle = new CornerLoupe(Corner.LEFT_UP, PhotoEditorView.instance);
        rightHandle = new CornerLoupe(Corner.RIGHT_UP, PhotoEditorView.instance);


        Log.e("TEST", "END of PhotoEditor_Perspective init");
    }

    private void handleTouchMove(float x, float y, TouchState touch){
        // pointB is the move since the previous event; pointA advances only at the end, so each
        // move applies just its own increment.
        touch.pointB.set(x-touch.pointA.x, y-touch.pointA.y);
        if(touch.isZooming){
            // A single-corner drag is scaled by Dimensions.moveFactor before it is applied.
            corners[touch.startIndex].add(touch.pointB.scaledBy(Dimensions.moveFactor));
            PhotoEditorView.photoContour.clampPoint(corners[touch.startIndex], touch);
        } else {
            moveCorners(touch);
        }
        // Rechecked on every move, which may toast and recolour the outline.
        updateLoopValidity();
        touch.pointA.set(x, y);
        PhotoEditorView.instance.invalidate();
    }

    private void drawOverlay(Canvas canvas){
        canvas.save();
        // Midpoints are rebuilt here each frame before anything that uses them is drawn.
        corners[0].lerpInto(corners[1], 0.5f, midpoints[0]);
        corners[1].lerpInto(corners[2], 0.5f, midpoints[1]);
        corners[2].lerpInto(corners[3], 0.5f, midpoints[2]);
        corners[3].lerpInto(corners[0], 0.5f, midpoints[3]);

        canvas.drawLine(corners[0].x, corners[0].y, corners[1].x, corners[1].y, strokePaint);
        canvas.drawLine(corners[1].x, corners[1].y, corners[2].x, corners[2].y, strokePaint);
        canvas.drawLine(corners[2].x, corners[2].y, corners[3].x, corners[3].y, strokePaint);
        canvas.drawLine(corners[3].x, corners[3].y, corners[0].x, corners[0].y, strokePaint);

        // Large translucent circles of radius handleSize go under small solid dots of radius
        // unitSize at every corner and midpoint.
        canvas.drawCircle(corners[0].x, corners[0].y, handleSize, midHandlePaint);
        canvas.drawCircle(corners[1].x, corners[1].y, handleSize, midHandlePaint);
        canvas.drawCircle(corners[2].x, corners[2].y, handleSize, midHandlePaint);
        canvas.drawCircle(corners[3].x, corners[3].y, handleSize, midHandlePaint);

        canvas.drawCircle(midpoints[0].x, midpoints[0].y, handleSize, midHandlePaint);
        canvas.drawCircle(midpoints[1].x, midpoints[1].y, handleSize, midHandlePaint);
        canvas.drawCircle(midpoints[2].x, midpoints[2].y, handleSize, midHandlePaint);
        canvas.drawCircle(midpoints[3].x, midpoints[3].y, handleSize, midHandlePaint);

        canvas.drawCircle(corners[0].x, corners[0].y, unitSize, circlePaint);
        canvas.drawCircle(corners[1].x, corners[1].y, unitSize, circlePaint);
        canvas.drawCircle(corners[2].x, corners[2].y, unitSize, circlePaint);
        canvas.drawCircle(corners[3].x, corners[3].y, unitSize, circlePaint);

        canvas.drawCircle(midpoints[0].x, midpoints[0].y, unitSize, circlePaint);
        canvas.drawCircle(midpoints[1].x, midpoints[1].y, unitSize, circlePaint);
        canvas.drawCircle(midpoints[2].x, midpoints[2].y, unitSize, circlePaint);
        canvas.drawCircle(midpoints[3].x, midpoints[3].y, unitSize, circlePaint);

        if(savedCorners != null) {
            // Refreshed each frame so the toggle follows the outline and the next handleTouchDown
            // tests against the drawn centre.
            center.set(
                    (corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4.0f,
                    (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4.0f
            );
            contour.drawHandle(canvas, center, hitRadius * 0.25f);
        }

        outlinePath.reset();
        outlinePath.moveTo(corners[0].x, corners[0].y);
        outlinePath.lineTo(corners[1].x, corners[1].y);
        outlinePath.lineTo(corners[2].x, corners[2].y);
        outlinePath.lineTo(corners[3].x, corners[3].y);
        outlinePath.close();
        // The dimming runs last inside save/restore, so the DIFFERENCE clip affects only it and is
        // gone before the loupes draw; it also dims handle parts lying outside the outline.
        if(canClipPath) {
            canvas.clipPath(outlinePath, Region.Op.DIFFERENCE);
            canvas.drawPaint(outsidePaint);
        }
        else {
            canvas.drawPath(outlinePath, shadePaint);
        }

        canvas.restore();
    }

    private void pushCornersToView(){
        // Replaces every edited corner with photoContour's corners.
        PhotoEditorView.photoContour.fillCorners(corners);
    }

    // Picks the corner the touch starts from, by squared distance
    private void findNearestCorner(float x, float y, TouchState touch){
        float distA = corners[0].subtracted(x, y).lengthSquared();
        float distB = corners[1].subtracted(x, y).lengthSquared();
        float distC = corners[2].subtracted(x, y).lengthSquared();
        float distD = corners[3].subtracted(x, y).lengthSquared();
        touch.pointA.set(x, y);
        // Picks the index of the smallest distance, with ties going to the lower index; distances
        // 50, 20, 30 and 40 give corner 1.
        if (distA > distB) {
            if (distB > distC) {
                if (distC > distD) {
                    touch.startIndex = 3;
                } else {
                    touch.startIndex = 2;
                }
            } else if (distB > distD) {
                touch.startIndex = 3;
            } else {
                touch.startIndex = 1;
            }
        } else if (distA > distC) {
            if (distC > distD) {
                touch.startIndex = 3;
            } else {
                touch.startIndex = 2;
            }
        } else if (distA > distD) {
            touch.startIndex = 3;
        } else {
            touch.startIndex = 0;
        }
    }

    private void resetToContour(){
        if(CheckContourView.originalCorners != null){
            for(int i=0; i<corners.length; i++){
                // Copies values, so later edits do not change originalCorners.
                corners[i].copyFrom(CheckContourView.originalCorners[i]);
            }
            return;
        }
        SingleToast.show(PhotoEditorView.instance.getContext(), "initContour is null", Toast.LENGTH_SHORT);
    }

    private void updateLoopValidity(){
        // Toasts and recolours only when the state changes. warnedBadLoop starts true, so the
        // first invalid check shows the bad-loop message and red paint, and later invalid checks
        // stay quiet until the outline is valid again.
        if(isSelfIntersecting(corners)){
            invalidLoop = true;
            if(warnedBadLoop){
                SingleToast.show(PhotoEditorView.instance.getContext(),
                        PhotoEditorView.instance.getContext().getString(R.string.messageBadLoop), Toast.LENGTH_SHORT);
                setPaintColor(Dimensions.redColor);
                warnedBadLoop = false;
            }
        } else {
            invalidLoop = false;
            if(!warnedBadLoop){
                SingleToast.show(PhotoEditorView.instance.getContext(),
                        PhotoEditorView.instance.getContext().getString(R.string.messageGoodLoop), Toast.LENGTH_SHORT);
                setPaintColor(Dimensions.blueColor);
                warnedBadLoop = true;
            }
        }
    }

    public void applyTransformAsync(){
        // TransformTask shifts and scales these corners in place into mainBitmap pixels before
        // warping, so afterwards they no longer hold view coordinates.
        new TransformTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean initialized = false;

    public void draw(Canvas canvas, int rotation){
        // Deferred to the first draw, when PhotoEditorView.instance has been laid out and its
        // getHeight/getWidth give real sizes for unitSize.
        if(!initialized) {
            initEditor();
            initialized = true;
        }

        // The scaled bitmap fills photoContour.insetRect first, and the outline and loupes are
        // painted over it.
        canvas.drawBitmap(Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, null);

        drawOverlay(canvas);
        drawContour(canvas);
    }

    // true while the last reported state of the outline was a valid loop
    private boolean warnedBadLoop = true;

    public void setListener(ApplyListener listener_){
        this.listener = listener_;
    }

    public boolean onTouchEvent(MotionEvent event){
        boolean handled = false;
        int pointerCount = event.getPointerCount();
        int activeIndex = event.getActionIndex();
        switch (event.getActionMasked()){

            case MotionEvent.ACTION_DOWN:{
                // The first pointer always takes slot 0.
                touchPoints[0].activeIndex = activeIndex;
                touchPoints[0].isTracking = true;
                touchPoints[0].upTime = System.currentTimeMillis();
                handleTouchDown(event.getX(), event.getY(), touchPoints[0]);
                handled = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:{
                // Fills the first free slot; with both slots busy, activeID stays -1 and the extra
                // pointer is ignored but still reported as handled.
                int activeID = -1;
                for(int i=0; i<touchPoints.length; i++){
                    if(!touchPoints[i].isTracking){
                        // A new pointer at index 0 shifts the pointer already down to index 1, so
                        // the other slot's stored index is moved to match.
                        if(activeIndex == 0) touchPoints[1 - i].activeIndex = 1;
                        touchPoints[i].activeIndex = activeIndex;
                        touchPoints[i].isTracking = true;
                        touchPoints[i].upTime = System.currentTimeMillis();
                        touchPoints[i].pointA.set(event.getX(activeIndex), event.getY(activeIndex));
                        activeID = i;
                        // Setting i past the end stops the loop after the first free slot.
                        i = touchPoints.length;
                    }
                }
                if(activeID >= 0) handleTouchDown(event.getX(activeIndex), event.getY(activeIndex), touchPoints[activeID]);
                handled = true;
                break;
            }

            case MotionEvent.ACTION_MOVE:{
                for(int i=0; i<touchPoints.length; i++) {
                    // Each tracked pointer is read at its stored index, and a slot whose isFirst
                    // was cleared by a toggle tap is skipped.
                    if(touchPoints[i].isTracking){
                        if(touchPoints[i].isFirst){
                            handleTouchMove(event.getX(touchPoints[i].activeIndex),
                                    event.getY(touchPoints[i].activeIndex),
                                    touchPoints[i]
                            );
                        }
                    }
                }
                PhotoEditorView.instance.invalidate();
                handled = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:{
                for (int i = 0; i < touchPoints.length; i++) {
                    // Frees the lifted pointer's slot and loupe. If index 0 lifted, the remaining
                    // pointer drops to index 0, so slot 1's index is lowered.
                    if(touchPoints[i].activeIndex == activeIndex){
                        leftHandle.clearTouchPointer(touchPoints[i]);
                        rightHandle.clearTouchPointer(touchPoints[i]);
                        touchPoints[i].reset();
                        if(activeIndex == 0) touchPoints[1].activeIndex = 0;
                        i = touchPoints.length;
                    }
                }
                PhotoEditorView.instance.invalidate();
                handled = true;
                break;
            }

            case MotionEvent.ACTION_UP:{
                for(int i=0; i<touchPoints.length; i++){
                    // The last pointer up resets every tracking slot and detaches both loupes.
                    if(touchPoints[i].isTracking) touchPoints[i].reset();
                }
                leftHandle.clearTouchPointer(null);
                rightHandle.clearTouchPointer(null);
                PhotoEditorView.instance.invalidate();
                handled = true;
                break;
            }
        }
        // Actions not listed, such as ACTION_CANCEL, return false.
        return handled;
    }

}
