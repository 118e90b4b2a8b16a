/*
 * Keeps a four-corner outline over the scaled bitmap in view coordinates, draws it with edge and
 * midpoint handles, and turns touch events into edits of that outline or into zoom and pan of the
 * image. onTouchEvent routes each finger to one of two TouchState slots. When not zoomed, a press
 * picks the center marker, an edge midpoint or the nearest corner, and later moves drag that
 * choice. After each edit the corners are clamped by the static contourState and checked for a bad
 * loop, which recolors the paints. init must run before any touch or draw, and ContourRotator
 * calls onSizeChanged, applyMatrix and onScreenChanged while it rotates.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

public class ContourController {

    /**
     * Static so ContourRotator reads the same bounds when it builds its first matrix; it holds the
     * fitted image size and offset, clamps corners and the visible rect, and fills the corners
     * when no saved contour exists.
     */
    public static ImageBounds contourState = new ImageBounds();

    /**
     * Set by init; because it is static, the last initialized controller's view receives every
     * invalidate and supplies the context for toasts.
     */
    private static View contourView;

    private Paint edgePaint;
    private Paint handlePaint;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint cornerPaint;
    private Paint outsidePaint;
    private Paint selectedPaint;

    /**
     * Set in init from the view size; see the worked numbers there.
     */
    private int dotRadius;
    private int cornerRadius;
    private float centerRadius;
    private float touchThreshold;

    /**
     * True while the corners show the outline filled from contourState after a center tap; the
     * next center tap restores the opening corners and clears it.
     */
    private boolean contourFrozen;
    /**
     * One slot per tracked finger; a third finger finds no free slot, so onPointerDown is not
     * called for it.
     */
    private TouchState[] touchStates = new TouchState[2];

    /**
     * Ordered around the quad, so edge i runs from corners[i] to corners[(i+1)%4]; public so
     * callers can read the result.
     */
    public Vec2[] corners = new Vec2[4];
    private Vec2 centerPoint;
    /**
     * midpoints[i] is the middle of edge i, recomputed in each drawContour, so the hit tests in
     * onPointerDown use the values from the last frame.
     */
    private Vec2[] midpoints = new Vec2[4];
    /**
     * Scratch for an edge-midpoint drag: tmpDirection is the unit axis toward the opposite
     * midpoint, tmpVecA and tmpVecB the unit directions along which the two dragged corners slide.
     */
    private Vec2 tmpVecA;
    private Vec2 tmpVecB;
    private Vec2 tmpDirection;

    private Path contourPath;
    private ContourHandles centerMarker;

    ImageZoomer viewTransformer = new ImageZoomer();
    public ImageBounds screenMapper= new ImageBounds();
    /**
     * Clipping with Region.Op.DIFFERENCE is used only above API 17; older devices get a
     * translucent fill inside the quad instead.
     */
    public boolean useClipPath = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
    /**
     * Reused across move events: touchDelta carries the pointer position handed to the zoomer,
     * touchCentroid the pinch center.
     */
    Vec2 touchDelta = new Vec2();
    Vec2 touchCentroid = new Vec2();
    /**
     * Cosines between the drag axis and each adjacent edge, fixed at press time and used as slide
     * factors in moveCornersWithHandle.
     */
    private float ratioFirst;
    private float ratioSecond;

    /**
     * Updated on every updateLoopState call, while isGoodLoop flips only on a change, so the toast
     * and recolor fire once per transition.
     */
    public boolean isLoopBad;
    private boolean isGoodLoop = true;
    /**
     * Shown while a corner is dragged: the left loupe follows corners 0 and 3, the right one
     * corners 1 and 2.
     */
    private CornerLoupe leftCornerHandle;
    private CornerLoupe rightCornerHandle;

    public ContourController(){
        // Only paints and scratch objects are made here; the corner, midpoint and touch-slot
        // entries and both loupes stay null until init.
        edgePaint = new Paint();
        edgePaint.setColor(Dimensions.blueColor);
        edgePaint.setStrokeWidth(4f);
        edgePaint.setAlpha(255);
        edgePaint.setAntiAlias(true);

        handlePaint = new Paint();
        handlePaint.setColor(Dimensions.blueColor);
        handlePaint.setAntiAlias(true);
        handlePaint.setAlpha(255);

        cornerPaint = new Paint();
        cornerPaint.setColor(Dimensions.blueColor);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setAlpha(120);

        outsidePaint = new Paint();
        outsidePaint.setColor(Color.BLACK);
        outsidePaint.setAlpha(150);

        fillPaint = new Paint();
        fillPaint.setColor(Dimensions.blueColor);
        fillPaint.setAlpha(50);

        selectedPaint = new Paint();
        selectedPaint.setColor(Dimensions.blueColor);
        selectedPaint.setStrokeWidth(5f);

        outlinePaint = new Paint();
        outlinePaint.setColor(Color.BLACK);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(3f);

        contourPath = new Path();

        centerPoint = new Vec2();

        tmpVecA = new Vec2();
        tmpVecB = new Vec2();
        tmpDirection = new Vec2();

        centerMarker = new ContourHandles();
    }

    /**
     * A center tap toggles between the corners filled from contourState and the corners the view
     * opened with; it needs originalCorners and a press within touchThreshold of the center from
     * the last frame.
     */
    private void onPointerDown(float screenX, float screenY, TouchState state){
        if (CheckContourView.originalCorners != null && centerPoint.subtracted(screenX, screenY).lengthSquared() < (touchThreshold * touchThreshold)) {
            if (contourFrozen) {
                restoreContour();
                centerMarker.toggleIcon();
                updateLoopState();
                contourFrozen = false;
            } else {
                saveCorners();
                centerMarker.toggleIcon();
                updateLoopState();
                contourFrozen = true;
            }
            // Clearing isFirst keeps the following moves of this finger from dragging a corner or
            // joining a pinch.
            state.isFirst = false;
            contourView.invalidate();
        } else {
            // The nearest corner is chosen on every press, even when an edge handle then takes
            // over, so startIndex and pointA are always set.
            selectNearestCorner(screenX, screenY, state);

            // Squared edge length over 25 means a press hits a midpoint when it lies within a
            // fifth of that edge's length: a 500 px edge gives a 100 px radius. Edges are tested
            // from 0 to 3, so the first match wins.
            float mid0Threshold = corners[0].difference(corners[1]).lengthSquared() / 25f;
            float mid1Threshold = corners[1].difference(corners[2]).lengthSquared() / 25f;
            float mid2Threshold = corners[2].difference(corners[3]).lengthSquared() / 25f;
            float mid3Threshold = corners[3].difference(corners[0]).lengthSquared() / 25f;

            if (midpoints[0].subtracted(screenX, screenY).lengthSquared() < mid0Threshold) {
                state.isZooming =false;
                state.endIndex = 0;
                // The drag axis runs from this midpoint to the opposite one; each ratio is the
                // cosine between that axis and an edge leaving a dragged corner, so an edge
                // parallel to the axis gets 1 and a perpendicular one 0.
                tmpDirection.copyFrom(midpoints[2].difference(midpoints[0]));
                tmpDirection.normalize();
                tmpVecA.copyFrom(corners[2].difference(corners[1]).normalized());
                ratioFirst = tmpVecA.dotProduct(tmpDirection);
                tmpVecB.copyFrom(corners[3].difference(corners[0]).normalized());
                ratioSecond = tmpVecB.dotProduct(tmpDirection);
            }
            else if (midpoints[1].subtracted(screenX, screenY).lengthSquared() < mid1Threshold) {
                state.isZooming =false;
                state.endIndex = 1;
                tmpDirection.copyFrom(midpoints[3].difference(midpoints[1]));
                tmpDirection.normalize();
                tmpVecA.copyFrom(corners[3].difference(corners[2]).normalized());
                ratioFirst = tmpVecA.dotProduct(tmpDirection);
                tmpVecB.copyFrom(corners[0].difference(corners[1]).normalized());
                ratioSecond = tmpVecB.dotProduct(tmpDirection);
            }
            else if (midpoints[2].subtracted(screenX, screenY).lengthSquared() < mid2Threshold) {
                state.isZooming =false;
                state.endIndex = 2;
                tmpDirection.copyFrom(midpoints[0].difference(midpoints[2]));
                tmpDirection.normalize();
                tmpVecA.copyFrom(corners[0].difference(corners[3]).normalized());
                ratioFirst = tmpVecA.dotProduct(tmpDirection);
                tmpVecB.copyFrom(corners[1].difference(corners[2]).normalized());
                ratioSecond = tmpVecB.dotProduct(tmpDirection);
            }
            else if (midpoints[3].subtracted(screenX, screenY).lengthSquared() < mid3Threshold) {
                state.isZooming =false;
                state.endIndex = 3;
                tmpDirection.copyFrom(midpoints[1].difference(midpoints[3]));
                tmpDirection.normalize();
                tmpVecA.copyFrom(corners[1].difference(corners[0]).normalized());
                ratioFirst = tmpVecA.dotProduct(tmpDirection);
                tmpVecB.copyFrom(corners[2].difference(corners[3]).normalized());
                ratioSecond = tmpVecB.dotProduct(tmpDirection);
            }
            else state.isZooming =true;
            if (state.isZooming){
                // Only a corner drag attaches a loupe to the finger.
                if (state.startIndex == 0 || state.startIndex == 3) leftCornerHandle.setTouchPointer(state);
                else rightCornerHandle.setTouchPointer(state);
            }
        }
    }

    /**
     * Paint.setColor also replaces the alpha, so alphas are set again after it; without that
     * cornerPaint would lose its 120 translucency.
     */
    private void setPaintColor(int color){
        handlePaint.setColor(color);

        edgePaint.setAlpha(255);
        edgePaint.setColor(color);
        edgePaint.setAlpha(255);

        cornerPaint.setColor(color);
        cornerPaint.setAlpha(120);
    }

    /**
     * Draws edges, translucent halos and then solid dots at corners and midpoints, the center
     * marker, and last shades outside the quad; save and restore undo the clip so the loupes later
     * draw on the whole canvas.
     */
    private void drawContour(Canvas canvas) {
        canvas.save();
        corners[0].lerpInto(corners[1], 0.5f, midpoints[0]);
        corners[1].lerpInto(corners[2], 0.5f, midpoints[1]);
        corners[2].lerpInto(corners[3], 0.5f, midpoints[2]);
        corners[3].lerpInto(corners[0], 0.5f, midpoints[3]);
        canvas.drawLine(corners[0].x, corners[0].y, corners[1].x, corners[1].y, edgePaint);
        canvas.drawLine(corners[1].x, corners[1].y, corners[2].x, corners[2].y, edgePaint);
        canvas.drawLine(corners[2].x, corners[2].y, corners[3].x, corners[3].y, edgePaint);
        canvas.drawLine(corners[3].x, corners[3].y, corners[0].x, corners[0].y, edgePaint);

        canvas.drawCircle(corners[0].x, corners[0].y, cornerRadius, cornerPaint);
        canvas.drawCircle(corners[1].x, corners[1].y, cornerRadius, cornerPaint);
        canvas.drawCircle(corners[2].x, corners[2].y, cornerRadius, cornerPaint);
        canvas.drawCircle(corners[3].x, corners[3].y, cornerRadius, cornerPaint);

        canvas.drawCircle(midpoints[0].x, midpoints[0].y, cornerRadius, cornerPaint);
        canvas.drawCircle(midpoints[1].x, midpoints[1].y, cornerRadius, cornerPaint);
        canvas.drawCircle(midpoints[2].x, midpoints[2].y, cornerRadius, cornerPaint);
        canvas.drawCircle(midpoints[3].x, midpoints[3].y, cornerRadius, cornerPaint);

        canvas.drawCircle(corners[0].x, corners[0].y, dotRadius, handlePaint);
        canvas.drawCircle(corners[1].x, corners[1].y, dotRadius, handlePaint);
        canvas.drawCircle(corners[2].x, corners[2].y, dotRadius, handlePaint);
        canvas.drawCircle(corners[3].x, corners[3].y, dotRadius, handlePaint);

        canvas.drawCircle(midpoints[0].x, midpoints[0].y, dotRadius, handlePaint);
        canvas.drawCircle(midpoints[1].x, midpoints[1].y, dotRadius, handlePaint);
        canvas.drawCircle(midpoints[2].x, midpoints[2].y, dotRadius, handlePaint);
        canvas.drawCircle(midpoints[3].x, midpoints[3].y, dotRadius, handlePaint);

        if(CheckContourView.originalCorners != null) {
            // The plain average of the four corners, also the target for the center tap.
            centerPoint.set((corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4f, (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4f);
            centerMarker.drawHandle(canvas,centerPoint,centerRadius*0.25f);
        }
        contourPath.reset();
        contourPath.moveTo(corners[0].x,corners[0].y);
        contourPath.lineTo(corners[1].x,corners[1].y);
        contourPath.lineTo(corners[2].x,corners[2].y);
        contourPath.lineTo(corners[3].x,corners[3].y);
        contourPath.close();

        if (useClipPath) {
            canvas.clipPath(contourPath, Region.Op.DIFFERENCE);
            canvas.drawPaint(outsidePaint);
        } else {
            canvas.drawPath(contourPath, fillPaint);
        }
        canvas.restore();
    }

    private void moveCornersWithHandle(TouchState state) {
        // lenMoved is the finger step projected on the drag axis; each dragged corner moves along
        // its unit edge by its ratio times lenMoved. Example: a 10 px step along the axis with
        // ratioFirst 0.8 moves that corner 8 px.
        float lenMoved = state.pointB.dotProduct(tmpDirection);
        // pointC accumulates the raw movement across the drag.
        state.pointC.add(state.pointB);
        if (!state.isDoubleTap)
        {
            if (state.endIndex == 0)
            {
                corners[1].add(tmpVecA.scaledBy(ratioFirst * lenMoved));
                corners[0].add(tmpVecB.scaledBy(ratioSecond * lenMoved));
            }
            else if (state.endIndex == 1)
            {
                corners[2].add(tmpVecA.scaledBy(ratioFirst * lenMoved));
                corners[1].add(tmpVecB.scaledBy(ratioSecond * lenMoved));
            }
            else if (state.endIndex == 2)
            {
                corners[3].add(tmpVecA.scaledBy(ratioFirst * lenMoved));
                corners[2].add(tmpVecB.scaledBy(ratioSecond * lenMoved));
            }
            else
            {
                corners[0].add(tmpVecA.scaledBy(ratioFirst * lenMoved));
                corners[3].add(tmpVecB.scaledBy(ratioSecond * lenMoved));
            }
            for (int i = 0; i < 4; i++) {
                // All four are clamped so every corner stays inside the bounds held by
                // contourState.
                contourState.clampPoint(corners[i], state);
            }
        }
    }

    // The loop is bad when any turn between consecutive edges is non-negative.
    public static boolean isSelfIntersecting(Vec2[] p) {
        // Each value is the 2D cross product of two consecutive edges, the turn at corners 1, 2, 3
        // and 0. Because of >=, three collinear corners also count as bad, and only a quad whose
        // four turns are all negative passes, so the winding direction matters as well.
        float c0 = p[2].difference(p[1]).perpDot(p[1].difference(p[0]));
        float c1 = p[3].difference(p[2]).perpDot(p[2].difference(p[1]));
        float c2 = p[0].difference(p[3]).perpDot(p[3].difference(p[2]));
        float c3 = p[1].difference(p[0]).perpDot(p[0].difference(p[3]));
        return (c0 >= 0f) || (c1 >= 0f) || (c2 >= 0f) || (c3 >= 0f);
    }

    private void saveCorners() {
        // fills the corners from the contour state
        contourState.fillCorners(corners);
    }

    private void onPointerMove(float screenX, float screenY, TouchState state){
        // pointB is the step since the last event, not since the press, because pointA is moved to
        // the current point at the end.
        state.pointB.set(screenX - state.pointA.x, screenY - state.pointA.y);
        if (state.isZooming) {
            // A corner moves at a fifth of the finger speed: a 50 px step moves it 10 px.
            corners[state.startIndex].add(state.pointB.scaledBy(0.2f));
            contourState.clampPoint(corners[state.startIndex], state);
        } else {
            moveCornersWithHandle(state);
        }
        // Checked after every move so the paint color follows the shape live.
        updateLoopState();

        state.pointA.set(screenX, screenY);
        contourView.invalidate();
    }

    public void draw(Canvas canvas, ContourRotator rotator){
        // When zoomed in, only the transformed bitmap is drawn; the contour and loupes are hidden.
        if (viewTransformer.zoomedIn) viewTransformer.drawTransformedBitmap(Dimensions.scaledBitmap, canvas, contourState.fullRect, contourState.insetRect, rotator.bitmapWidth, rotator.bitmapHeight, rotator.rotationAngle);
        else {
            // Locked because RotationRunnable rewrites sharedMatrix on its own thread during a
            // rotation.
            synchronized (ContourRotator.sharedMatrix) {
                canvas.drawBitmap(Dimensions.scaledBitmap, ContourRotator.sharedMatrix, null);
            }
            drawContour(canvas);
            drawOverlays(canvas, rotator);
        }
    }

    private void drawOverlays(Canvas canvas, ContourRotator rotator){
        // Both loupes get the current corners, midpoints, bounds and rotation on every frame.
        leftCornerHandle.drawLoupe(canvas, Dimensions.scaledBitmap, corners, midpoints, contourState, rotator.bitmapWidth, rotator.bitmapHeight, rotator.rotationAngle);
        rightCornerHandle.drawLoupe(canvas, Dimensions.scaledBitmap, corners, midpoints, contourState, rotator.bitmapWidth, rotator.bitmapHeight, rotator.rotationAngle);
    }

    private void restoreContour() {
        // restores the corners the view was opened with
        if (CheckContourView.originalCorners != null) {
            for (int i = 0; i < corners.length; i++) {
                corners[i].copyFrom(CheckContourView.originalCorners[i]);
            }
        } else {
            SingleToast.show(contourView.getContext(),"initContour is null", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Picks the corner with the smallest squared distance by pairwise comparisons; ties go to the
     * lower index, so equal distances to corners 0 and 2 pick 0. It also records the press point
     * as the drag start.
     */
    private void selectNearestCorner(float screenX, float screenY, TouchState state) {
        float pointA = corners[0].subtracted(screenX, screenY).lengthSquared();
        float pointB = corners[1].subtracted(screenX, screenY).lengthSquared();
        float pointC = corners[2].subtracted(screenX, screenY).lengthSquared();
        float pointD = corners[3].subtracted(screenX, screenY).lengthSquared();
        state.pointA.set(screenX, screenY);
        if (pointA > pointB) {
            if (pointB > pointC) {
                if (pointC > pointD) {
                    state.startIndex = 3;
                }else{
                    state.startIndex = 2;
                }
            } else if (pointB > pointD) {
                state.startIndex = 3;
            } else {
                state.startIndex = 1;
            }
        } else if (pointA > pointC) {
            if (pointC > pointD) {
                state.startIndex = 3;
            }else{
                state.startIndex = 2;
            }
        } else if (pointA > pointD) {
            state.startIndex = 3;
        } else {
            state.startIndex = 0;
        }
    }
    private void updateLoopState() {
        if (isSelfIntersecting(corners)){
            isLoopBad = true;
            if (isGoodLoop){
                // The toast and red paint fire only on the change from good to bad, not on every
                // move.
                SingleToast.show(contourView.getContext(), contourView.getContext().getString(R.string.messageBadLoop), Toast.LENGTH_SHORT);

                setPaintColor(Dimensions.redColor);

                isGoodLoop = false;
            }
        } else {
            isLoopBad = false;
            if (!isGoodLoop){
                SingleToast.show(contourView.getContext(), contourView.getContext().getString(R.string.messageGoodLoop), Toast.LENGTH_SHORT);

                setPaintColor(Dimensions.blueColor);

                isGoodLoop = true;
            }
        }
    }

    /// external communication
    public void onSizeChanged(int width, int height) {
        // Zoom is reset before the corners are passed to ContourTransform with the given size,
        // which startRotation supplies as the bitmap dimensions.
        viewTransformer.resetView();
        ContourTransform.normalizePoints(corners, width, height);
    }

    /**
     * Called from the rotation thread at each animation step, while it holds the lock on
     * sharedMatrix.
     */
    public void applyMatrix(Matrix matrix) { ContourTransform.mapPoints(matrix, corners); }

    public void init(View view, Vec2[] initContour) {
        // Needs the view already laid out and Dimensions.scaledBitmap set, since both feed the
        // image bounds and the handle sizes.
        Log.e("TEST", "START of contour init");
        screenMapper.setImageSize(view.getWidth(), view.getHeight(), Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight());
        contourState.setImageSize(view.getWidth(), view.getHeight(), Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight());
        viewTransformer.initViewWithCaller(view, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), contourState, CallerScreen.CHECK_CONTOUR_ACTIVITY);

        contourView = view;

        if (initContour != null) {
            // initContour arrives in whole-view coordinates and is scaled in place to the fitted
            // image, then shifted by its offset: with a 1080 px view and fittedWidth 900, x = 540
            // becomes 450 plus offset.x. The caller's vectors are changed.
            float ratioX = (float)contourState.fittedWidth/contourView.getWidth();
            float ratioY = (float)contourState.fittedHeight/contourView.getHeight();

            for (int i = 0; i < initContour.length; i++) {
                initContour[i].scaleXY(ratioX, ratioY);
                initContour[i].add(contourState.transform.offset);
            }

            //make memory copy of initContour;
            for (int i = 0; i < corners.length; i++) {
                // Reads four entries, so initContour needs at least four points.
                corners[i] = new Vec2(initContour[i]);
            }
        } else {
            for (int i = 0; i < corners.length; i++) {
                corners[i] = new Vec2();
            }
            // Without a saved contour the corners start as filled by contourState.
            contourState.fillCorners(corners);
        }

        for (int i = 0; i < midpoints.length; i++) { midpoints[i] = new Vec2(); }

        for (int i = 0; i < touchStates.length; i++) {
            touchStates[i] = new TouchState();
            touchStates[i].reset();
        }

        // dotRadius is 1/120 of the view height in orientation 0, otherwise of its width; the rest
        // follow, so a 1920 px height gives 16, 48, 62.4 and a 124.8 px center-tap radius.
        if(MainScreen.screenOrientation == 0){
            dotRadius = view.getHeight()/120;
        }else{
            dotRadius = view.getWidth()/120;
        }
        cornerRadius = dotRadius*3;
        centerRadius = cornerRadius*1.3f;
        touchThreshold = centerRadius*2f;

        setPaintColor(Dimensions.blueColor);

        contourFrozen = false;
        centerPoint.set((corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4f, (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4f);
        centerMarker.initArms(centerPoint);

        leftCornerHandle = new CornerLoupe(Corner.LEFT_UP, contourView);
        rightCornerHandle = new CornerLoupe(Corner.RIGHT_UP, contourView);

        Log.e("TEST", "END of contour init");
    }

    /**
     * Called by RotationRunnable after the animation with the swapped bitmap size: the corners get
     * a quarter turn, then the bounds and zoomer are rebuilt for the new size.
     */
    public void onScreenChanged(boolean clockWise, int _bitmapWidth, int _bitmapHeight){
        ContourTransform.rotatePoints(corners, clockWise);
        contourState.setImageSize(contourView.getWidth(), contourView.getHeight(), _bitmapWidth, _bitmapHeight);
        viewTransformer.initViewWithCaller(contourView, _bitmapWidth, _bitmapHeight, contourState, CallerScreen.CHECK_CONTOUR_ACTIVITY);
    }

    public boolean isTransforming(){
        return viewTransformer.animating;
    }

    public boolean onTouchEvent(MotionEvent event){
        // The gesture detector sees every event first; the switch then keeps the two slots in step
        // with Android pointer indices, which shift when a lower pointer lifts.
        viewTransformer.gestureDetector.onTouchEvent(event);
        int numPointers = event.getPointerCount();
        int pointerIndex = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStates[0].activeIndex = pointerIndex;
                touchStates[0].isTracking = true;
                touchStates[0].upTime = System.currentTimeMillis();
                // With one finger the centroid is that finger's position.
                touchCentroid.set(event.getX(pointerIndex), event.getY(pointerIndex));
                if (!viewTransformer.zoomedIn) {
                    onPointerDown(event.getX(), event.getY(), touchStates[0]);
                } else {
                    // When zoomed, a press only records the start point for panning.
                    touchStates[0].pointA.set(event.getX(pointerIndex), event.getY(pointerIndex));
                }
                return true;

            case MotionEvent.ACTION_POINTER_DOWN:
                int slot = -1;
                for (int i = 0; i < touchStates.length; i++) {
                    if (!touchStates[i].isTracking) {
                        // A new pointer at index 0 pushes the already tracked one to index 1.
                        if (pointerIndex ==  0) touchStates[1 - i].activeIndex = 1;
                        touchStates[i].activeIndex = pointerIndex;
                        touchStates[i].isTracking = true;
                        touchStates[i].upTime = System.currentTimeMillis();
                        touchStates[i].pointA.set(event.getX(pointerIndex), event.getY(pointerIndex));
                        slot = i;
                        // Setting i to the length ends the loop after the first free slot.
                        i = touchStates.length;
                    }
                }
                if (slot >= 0 && !viewTransformer.zoomedIn) {
                    onPointerDown(event.getX(pointerIndex), event.getY(pointerIndex), touchStates[slot]);
                }
                // The centroid becomes the midpoint of the previous centroid and the new pointer.
                touchCentroid.translate(event.getX(pointerIndex), event.getY(pointerIndex));
                touchCentroid.divideBy(2);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!viewTransformer.zoomedIn) {
                    for (int i = 0; i < touchStates.length; i++) {
                        // Only slots still flagged isFirst drive edits, so a center tap does not
                        // turn into a drag.
                        if (touchStates[i].isTracking && touchStates[i].isFirst) {
                            onPointerMove(event.getX(touchStates[i].activeIndex), event.getY(touchStates[i].activeIndex), touchStates[i]);
                        }
                    }
                }
                if (numPointers >= 2 || viewTransformer.zoomedIn) {
                    boolean touchTransform = false;
                    // touchTransform stays true only if every active slot has isScrolling or
                    // isScaling set; one slot without them turns it off for this event.
                    if (!viewTransformer.zoomedIn) {
                        touchTransform = true;
                        for (int i = 0; i < touchStates.length; i++) {
                            if (touchStates[i].isTracking && touchStates[i].isFirst) {
                                if (touchTransform && (touchStates[i].isScrolling || touchStates[i].isScaling)) {
                                    touchTransform = true;
                                } else {
                                    touchTransform = false;
                                }
                            }
                        }
                    }
                    if (touchTransform || viewTransformer.zoomedIn) {
                        for (int i = 0; i < touchStates.length; i++) {
                            if (touchStates[i].isTracking && touchStates[i].isFirst) {
                                if (touchTransform) {
                                    // The flags are cleared so the next move must set them again
                                    // before another transform.
                                    touchStates[i].isScaling = false;
                                    touchStates[i].isScrolling = false;
                                }
                                if (numPointers > 1) {
                                    if (touchTransform) {
                                        touchDelta.copyFrom(touchStates[i].pointA);
                                        touchStates[i].pointA.copyFrom(touchStates[i].pointA.difference(touchStates[i].pointB));
                                    } else {
                                        touchDelta.set(event.getX(touchStates[i].activeIndex), event.getY(touchStates[i].activeIndex));
                                    }

                                    viewTransformer.applyPinchTransform(touchStates[i], touchCentroid, touchDelta);
                                    contourState.clampRect(viewTransformer.visibleRect, touchStates[i].pointB);
                                    contourView.invalidate();
                                } else {
                                    if (touchTransform) {
                                        touchDelta.copyFrom(touchStates[i].pointA);
                                        touchStates[i].pointA.copyFrom(touchStates[i].pointA.difference(touchStates[i].pointB));
                                    } else {
                                        touchDelta.set(event.getX(touchStates[i].activeIndex), event.getY(touchStates[i].activeIndex));
                                        touchStates[i].pointB.copyFrom(touchDelta.difference(touchStates[i].pointA));
                                    }

                                    if (viewTransformer.zoomedIn) {
                                        // The finger step is converted from screen pixels to
                                        // visible-rect units: with a 300-wide visible rect and
                                        // fittedWidth 900, a 30 px drag pans 10.
                                        touchStates[i].pointB.scaleXY(viewTransformer.visibleRect.width() / contourState.fittedWidth, viewTransformer.visibleRect.height() / contourState.fittedHeight);
                                        viewTransformer.panBy(touchStates[i].pointB);
                                        // Clamping after each pan keeps the visible rect inside
                                        // the image.
                                        contourState.clampRect(viewTransformer.visibleRect, touchStates[i].pointB);
                                        touchStates[i].pointA.copyFrom(touchDelta);
                                        contourView.invalidate();
                                    }
                                }
                            }
                        }
                    }
                }
                touchCentroid.set(0,0);
                for (int i = 0; i < touchStates.length; i++) {
                    if (touchStates[i].isTracking && touchStates[i].isFirst) touchCentroid.add(touchStates[i].pointA);
                }
                touchCentroid.divideBy(2);
                return true;

            case MotionEvent.ACTION_UP:
                // The last finger up clears both slots and the pointer of each loupe.
                if (touchStates[0].isTracking) touchStates[0].reset();
                if (touchStates[1].isTracking) touchStates[1].reset();
                if (!viewTransformer.zoomedIn) {
                    leftCornerHandle.clearTouchPointer(null);
                    rightCornerHandle.clearTouchPointer(null);
                }
                contourView.invalidate();
                return true;

            case MotionEvent.ACTION_POINTER_UP:
                for (int i = 0; i < touchStates.length; i++) {
                    // Finds the slot of the lifted pointer; if index 0 left, slot 1 takes index 0,
                    // as the remaining pointer shifts down.
                    if (touchStates[i].activeIndex == pointerIndex) {
                        if (!viewTransformer.zoomedIn){
                            leftCornerHandle.clearTouchPointer(touchStates[i]);
                            rightCornerHandle.clearTouchPointer(touchStates[i]);
                        }
                        touchStates[i].reset();
                        if (pointerIndex == 0) touchStates[1].activeIndex = 0;
                        i = touchStates.length;
                    }
                }
                contourView.invalidate();
                return true;
            default:
                return false;
        }
    }

}
