/*
 * Lets the user draw a freehand signature, then place it on the photo. In SIGN_CREATE,
 * single-pointer touches go to the FreehandDrawer over a grey screen; activate() then rasterises
 * the strokes into a view-sized bitmap, centres a frame for it and switches to SIGN_PLACEMENT.
 * There, touches move or resize the frame through cornerPoints, or pinch and pan the photo via
 * contourHelper. draw() shows the photo, the stretched bitmap and the frame with its handles. A
 * second activate() runs RenderSignatureTask, which maps the frame into mainBitmap pixels and
 * draws the path there. draw() must run once first, since it creates signBounds.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForEditTextImage.FreehandDrawer;
import com.photomyne.albumscanner.R;

//signature mode class
public class SignatureEditor implements RegimeHandler {

    /**
     * Receives onApplyFinished(1) when an empty signature is activated, and from
     * RenderSignatureTask after rendering.
     */
    ApplyListener callback;

    /**
     * View-sized raster of the strokes, shown stretched into the frame during placement; built by
     * prepareBitmap() and cleared by RenderSignatureTask after rendering.
     */
    Bitmap signBitmap;

    SignMode mode;
    /**
     * Set by hitTestHandles() when a touch lands on a handle, and read by resizeFrame() to choose
     * which edges move.
     */
    DragAxisMode dragAxis;

    private Paint handlePaint;
    private Paint outlinePaint;
    private Paint framePaint;
    private Paint grayPaint;
    private Paint dimPaint; //dims the area outside the frame

    //UI toolbar
    private LinearLayout toolbar;

    private RelativeLayout btnBack;
    private RelativeLayout btnConfirm;
    private RelativeLayout btnAccept;
    private RelativeLayout btnRotateLeft;
    private RelativeLayout btnRotateRight;
    private RelativeLayout btnFlipH;
    private RelativeLayout btnFlipV;

    /**
     * Scratch point reused for the current pointer position in MOVE handling, so no Vec2 is
     * allocated per event.
     */
    com.alreno.photoscannerpdftrial.ForDimensions.Vec2 tmpPoint;

    /**
     * Frame rectangle from cornerPoints[0] to cornerPoints[2], refreshed in draw() and
     * renderSignature(). It stays null until the first draw() calls initSignature(), and touches
     * strictly inside it move the frame.
     */
    private RectF signBounds;

    /**
     * Whole-view rectangle filled grey in SIGN_CREATE; sized in initSignature().
     */
    private Rect screenRect;

    /**
     * Two tracking slots, so at most two pointers are followed; a new gesture always starts in
     * slot 0.
     */
    private com.alreno.photoscannerpdftrial.ForDimensions.TouchState[] fingers;
    /**
     * Pointer count of the current event, refreshed at the start of every onTouchEvent().
     */
    private int pointerCount;

    /**
     * The corners run top-left, top-right, bottom-right, bottom-left: positionInitialFrame()
     * builds them in that order and resizeFrame() restores it by swapping.
     */
    private com.alreno.photoscannerpdftrial.ForDimensions.Vec2[] cornerPoints; //coordinates of 4 corner points
    /**
     * Each handle point is its corner pushed 50 px outward; drawFrame() rebuilds them on every
     * draw.
     */
    private com.alreno.photoscannerpdftrial.ForDimensions.Vec2[] handlePoints; //coordinates of 4 handle points

    /**
     * Outline of the bottom-right corner marker, stroked with framePaint; the clipping for the
     * dimming wash uses framePath.
     */
    private Path clipPath;
    private Path framePath;

    private RectF topHandle;
    private RectF leftHandle;
    /**
     * Boxes whose inscribed arcs round the outline's corners, indexed clockwise from the top-right
     * corner.
     */
    private RectF[] cornerHandles;
    /**
     * Circle around the shifted bottom-right marker; its centre is the hit target for two-axis
     * resizing.
     */
    private RectF cornerArcRect;

    /**
     * Holds the zoom state used in placement: zoomedIn, and visibleRect, which renderSignature()
     * treats as a rectangle in scaledBitmap pixels.
     */
    com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer contourHelper;

    /**
     * Cleared by deactivate(), so the next draw() reruns initSignature() and starts again in
     * SIGN_CREATE with an empty signature.
     */
    private boolean initialized;

    FreehandDrawer signature;

    private GestureDetector gestureDetector;

    /**
     * A call in SIGN_CREATE either finishes at once when nothing was drawn or enters placement; a
     * call while placing starts the background render.
     */
    @Override
    public void activate() {
        if (mode == SignMode.SIGN_CREATE)
        {
            // An empty drawing reports completion without switching modes, so nothing is placed or
            // rendered.
            if(signature.isEmpty())
                callback.onApplyFinished(1);
            else {
                mode = SignMode.SIGN_PLACEMENT;
                // prepareBitmap() must run before any draw() in placement mode, because that draw
                // stretches signBitmap into the frame.
                prepareBitmap();
                showSignButtons();
                PhotoEditorView.instance.invalidate();
            }
        }
        else
        {
            new RenderSignatureTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Placement layout: only Back stays visible, and the hidden drawing tools receive no touches
     * while the frame is positioned.
     */
    private void showSignButtons() {
        btnBack.setVisibility(View.VISIBLE);

        btnConfirm.setVisibility(View.INVISIBLE);
        btnAccept.setVisibility(View.INVISIBLE);
        btnRotateLeft.setVisibility(View.INVISIBLE);
        btnRotateRight.setVisibility(View.INVISIBLE);
        btnFlipH.setVisibility(View.INVISIBLE);
        btnFlipV.setVisibility(View.INVISIBLE);
    }

    /**
     * Drawing layout, the inverse of showSignButtons(): Back is hidden and the six drawing tools
     * are shown.
     */
    final void showEditButtons() {
        btnBack.setVisibility(View.INVISIBLE);

        btnConfirm.setVisibility(View.VISIBLE);
        btnAccept.setVisibility(View.VISIBLE);
        btnRotateLeft.setVisibility(View.VISIBLE);
        btnRotateRight.setVisibility(View.VISIBLE);
        btnFlipH.setVisibility(View.VISIBLE);
        btnFlipV.setVisibility(View.VISIBLE);
    }

    //renders signature to the photo
    final void renderSignature() {
        // Runs on a background thread from RenderSignatureTask and draws straight into mainBitmap.
        // cornerPoints are converted in place from view coordinates to mainBitmap pixels, so after
        // this call they no longer describe the on-screen frame.
        Canvas canvas = new Canvas(Dimensions.mainBitmap);

        // Both branches reach the same target space: zoomed frames go from view to scaledBitmap to
        // mainBitmap, while unzoomed ones go from view to mainBitmap directly through the fitted
        // size.
        if (contourHelper.zoomedIn) {
            //transforming points because of zoom
            float scaleWidth = contourHelper.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth;
            float scaleHeight = contourHelper.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight;
            float offsetX = contourHelper.visibleRect.left;
            float offsetY = contourHelper.visibleRect.top;

            for (int j = 0; j < 4; j++) {

                // Zoomed: view position relative to the image origin, scaled to the visible rect's
                // size and offset by its top-left. The next step treats that space as scaledBitmap pixels.
                cornerPoints[j].subtract(PhotoEditorView.photoContour.transform.origin);
                cornerPoints[j].scaleXY(scaleWidth, scaleHeight);
                cornerPoints[j].translate(offsetX, offsetY);
            }

            //transforming to scaled photo
            scaleWidth = Dimensions.mainBitmap.getWidth() / (float) Dimensions.scaledBitmap.getWidth();
            scaleHeight = Dimensions.mainBitmap.getHeight() / (float) Dimensions.scaledBitmap.getHeight();

            // For example, a 4000 px wide mainBitmap over a 1000 px scaledBitmap multiplies each x
            // by 4, so a corner at scaledBitmap x 250 lands at 1000.
            for (int j = 0; j < 4; j++) {

                cornerPoints[j].scaleXY(scaleWidth, scaleHeight);

            }
        } else {
            //transforming to scaled photo
            float scaleWidth = Dimensions.mainBitmap.getWidth() / (float) PhotoEditorView.photoContour.fittedWidth;
            float scaleHeight = Dimensions.mainBitmap.getHeight() / (float) PhotoEditorView.photoContour.fittedHeight;

            // For example, a photo fitted 540 px wide in the view and 2160 px wide in mainBitmap
            // gives a scale of 4, so a corner 100 px right of the image origin maps to pixel x
            // 400.
            for (int j = 0; j < 4; j++) {

                cornerPoints[j].subtract(PhotoEditorView.photoContour.transform.origin);
                cornerPoints[j].scaleXY(scaleWidth, scaleHeight);

            }
        }

        //adjust the sign
        signBounds.set(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[2].x, cornerPoints[2].y);
        // The strokes were drawn in whole-view coordinates, so scaling by frame size over view
        // size and offsetting to the frame's top-left maps the view onto the frame. draw() applies
        // the same mapping when it stretches the view-sized signBitmap into signBounds.
        signature.scaleAndOffset(signBounds.width()/PhotoEditorView.instance.getWidth(),
                signBounds.height()/PhotoEditorView.instance.getHeight(),
                signBounds.left, signBounds.top);
        //draw the sign
        canvas.drawPath(signature.getPath(), signature.getPaint());
    }

    /**
     * Only single-pointer touches in SIGN_CREATE draw strokes. Placement mode and any
     * multi-pointer touch go to the frame and zoom logic below, which also feeds every such event
     * to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;

        pointerCount = event.getPointerCount();

        if (mode == SignMode.SIGN_CREATE && pointerCount < 2) {
            consumed = signature.onTouchEvent(event);
        } else {
            gestureDetector.onTouchEvent(event);

            // The masked action and the action index are needed for POINTER_DOWN and POINTER_UP,
            // whose raw action also encodes the pointer.
            int touchIndex = event.getActionIndex();
            int action = event.getActionMasked();

            switch (action) {
                // Button, outside, cancel and hover actions are ignored and leave consumed false.
                case MotionEvent.ACTION_BUTTON_PRESS: {
                    break;
                }
                case MotionEvent.ACTION_BUTTON_RELEASE: {
                    break;
                }
                case MotionEvent.ACTION_OUTSIDE: {
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    for (int j = 0; j < fingers.length; j++) {
                        // Only tracked slots with isFirst set act. A slot moves the frame when
                        // markTouchTarget() saw its touch start inside the frame (isFlinging), and
                        // resizes it when the touch started on a handle (isRotating).
                        if (fingers[j].isTracking && fingers[j].isFirst) {
                            if (fingers[j].isFlinging || fingers[j].isRotating) {
                                if (fingers[j].isFlinging)
                                    translateFrame(event.getX(fingers[j].activeIndex),
                                            event.getY(fingers[j].activeIndex),
                                            fingers[j]);
                                else
                                    resizeFrame(event.getX(fingers[j].activeIndex),
                                            event.getY(fingers[j].activeIndex),
                                            fingers[j]);

                                PhotoEditorView.instance.invalidate();
                            } else {
                                // With no frame or handle under the finger, two pointers zoom and
                                // one pointer pans.
                                if (pointerCount > 1) {
                                    //applying zoom via center of gesture scaling

                                    tmpPoint.set(event.getX(fingers[j].activeIndex),
                                            event.getY(fingers[j].activeIndex));
                                    // The pinch centre is the midpoint of both fingers' stored
                                    // start points.
                                    contourHelper.applyPinchTransform(fingers[j],
                                            fingers[0].pointA.sum(fingers[1].pointA).dividedBy(2.0f),
                                            tmpPoint);
                                    PhotoEditorView.instance.photoContour.clampRect(
                                            contourHelper.visibleRect,
                                            fingers[j].pointB);

                                    PhotoEditorView.instance.invalidate();

                                } else {
                                    //applying translation

                                    tmpPoint.set(event.getX(fingers[j].activeIndex),
                                            event.getY(fingers[j].activeIndex));
                                    // pointB becomes the screen drag since the last handled event.
                                    fingers[j].pointB.copyFrom(tmpPoint.difference(
                                            fingers[j].pointA
                                    ));

                                    if (contourHelper.zoomedIn) {
                                        // Scaling by visible size over fitted size turns the
                                        // screen drag into image space: with a 270 px wide
                                        // visibleRect fitted at 540 px, a 40 px drag pans 20.
                                        fingers[j].pointB.scaleXY(
                                                contourHelper.visibleRect.width() /
                                                        PhotoEditorView.photoContour.fittedWidth,
                                                contourHelper.visibleRect.height() /
                                                        PhotoEditorView.photoContour.fittedHeight);
                                        contourHelper.panBy(fingers[j].pointB);
                                        PhotoEditorView.instance.photoContour.clampRect(
                                                contourHelper.visibleRect,
                                                fingers[j].pointB);

                                        // pointA advances only while zoomed, and the next delta is
                                        // measured from here; when not zoomed, a one-finger drag
                                        // off the frame changes nothing.
                                        fingers[j].pointA.copyFrom(tmpPoint);

                                        PhotoEditorView.instance.invalidate();
                                    }
                                }
                            }
                        }
                    }

                    consumed = true;

                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A third simultaneous pointer is ignored, matching the two tracking slots.
                    if (pointerCount < 3) {
                        //detecting if fling or rotate

                        for (int j = 0; j < fingers.length; j++) {
                            // Takes the first free slot. A new pointer at index 0 pushes the
                            // earlier one to index 1, so the other finger is remapped first.
                            if (!fingers[j].isTracking) {
                                //registering the finger
                                if (touchIndex == 0)
                                    fingers[1 - j].activeIndex = 1;
                                fingers[j].activeIndex = touchIndex;
                                fingers[j].isTracking = true;
                                fingers[j].pointA.set(event.getX(touchIndex), event.getY(touchIndex));
                                break;
                            }
                        }

                        //checks if the touch point falls upon a selection
                        markTouchTarget(event.getX(touchIndex), event.getY(touchIndex), fingers[touchIndex], event);
                    }

                    consumed = true;

                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // The lifted pointer is found by its current index, and its slot is reset.
                    if(pointerCount < 3) {
                        //finger no longer touching the screen
                        for (int j = 0; j < fingers.length; j++) {
                            if (fingers[j].activeIndex == touchIndex) {
                                fingers[j].reset();

                                // Lifting pointer 0 shifts the remaining pointer to index 0, so
                                // slot 1 is remapped to keep event.getX() reading the right
                                // finger.
                                if (touchIndex == 0)
                                    fingers[1].activeIndex = 0;

                                break;
                            }
                        }
                    }
                    consumed = true;
                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    //initializing pan and fling

                    fingers[0].activeIndex = touchIndex;
                    // A new gesture always starts in slot 0. markTouchTarget() then flags it to
                    // resize or move the frame; with neither flag set, MOVE falls back to pan or
                    // zoom.
                    fingers[0].isTracking = true;
                    fingers[0].pointA.set(event.getX(touchIndex), event.getY(touchIndex));

                    //checks if the touch point falls upon a selection
                    markTouchTarget(event.getX(touchIndex), event.getY(touchIndex), fingers[0], event);

                    PhotoEditorView.instance.invalidate();
                    consumed = true;

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // The last finger up ends the gesture, so both slots are reset for the next
                    // DOWN.
                    if (fingers[0].isTracking)
                        fingers[0].reset();
                    if (fingers[1].isTracking)
                        fingers[1].reset();

                    PhotoEditorView.instance.invalidate();
                    consumed = true;

                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    break;
                }
                case MotionEvent.ACTION_HOVER_EXIT: {
                    break;
                }
                case MotionEvent.ACTION_HOVER_ENTER: {
                    break;
                }
                case MotionEvent.ACTION_HOVER_MOVE: {
                    break;
                }
            }
        }

        return consumed;
    }

    /**
     * While a signature exists, any key clears the strokes and is consumed; with an empty
     * signature it returns false, so the key reaches other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        if (!signature.isEmpty())
        {
            signature.clearPath();
            PhotoEditorView.instance.invalidate();
            consumed = true;
        }

        return consumed;
    }

    /**
     * PhotoEditorView.instance must already exist, because the FreehandDrawer, the gesture
     * detector and the colours come from it. The toolbar children are bound here, and every Vec2,
     * TouchState and RectF slot is allocated once and reused.
     */
    public SignatureEditor(LinearLayout mainToolbar) {
        pointerCount = 0;
        cornerPoints = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2[4];
        handlePoints = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2[4];
        fingers = new com.alreno.photoscannerpdftrial.ForDimensions.TouchState[2];
        contourHelper = new com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer();
        cornerHandles = new RectF[4];
        cornerArcRect = new RectF();
        topHandle = new RectF();
        leftHandle = new RectF();
        framePath = null;
        clipPath = null;
        tmpPoint = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2();

        bindToolbar(mainToolbar);

        initialized = false;
        mode = SignMode.SIGN_CREATE;

        signature = new FreehandDrawer(PhotoEditorView.instance);
        gestureDetector = new GestureDetector(PhotoEditorView.instance.getContext(), new ZoomGestureListener(this));

        //drawing tools
        grayPaint = new Paint();
        grayPaint.setColor(Color.LTGRAY);
        grayPaint.setAlpha(255);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(PhotoEditorView.instance.getResources().getColor(R.color.frameTextSignMode));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5.0f);

        // The handle paint copies the frame colour and width but fills instead of stroking.
        handlePaint = new Paint(framePaint);
        handlePaint.setStyle(Paint.Style.FILL);

        dimPaint = new Paint();
        dimPaint.setColor(Color.WHITE);
        // White at alpha 50 gives a faint lightening wash over everything outside the frame
        // outline.
        dimPaint.setAlpha(50);
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(PhotoEditorView.instance.getResources().getColor(R.color.frameTextSignMode));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5.0f);

        framePath = new Path();
        clipPath = new Path();

        for (int j = 0; j < fingers.length; j++) {
            fingers[j] = new com.alreno.photoscannerpdftrial.ForDimensions.TouchState();
            fingers[j].reset();
        }

        for (int j = 0; j < cornerPoints.length; j++) {
            cornerPoints[j] = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2();
            handlePoints[j] = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2();
            cornerHandles[j] = new RectF();
        }
    }

    /**
     * Handles win over the frame body. A hit on a handle sets isRotating for resizing; otherwise a
     * touch strictly inside signBounds sets isFlinging for moving; with neither, the finger is
     * left for zoom or pan.
     */
    private void markTouchTarget(float x, float y, com.alreno.photoscannerpdftrial.ForDimensions.TouchState finger, MotionEvent event) {

        if (hitTestHandles(x, y, finger))
            finger.isRotating = true;
        else {
            if (containsPoint(signBounds, x, y))
                finger.isFlinging = true;
        }
    }

    /**
     * Fixed child positions in the toolbar layout: Back 0, Confirm (colour) 2, RotateRight 3,
     * Accept (thicker) 4, FlipH 5, RotateLeft (thinner) 6, FlipV 7.
     */
    private void bindToolbar(LinearLayout mainToolbar) {
        toolbar = mainToolbar;
        btnBack = (RelativeLayout) toolbar.getChildAt(0);
        btnConfirm = (RelativeLayout) toolbar.getChildAt(2);
        btnAccept = (RelativeLayout) toolbar.getChildAt(4);

        btnRotateLeft = (RelativeLayout) toolbar.getChildAt(6);
        btnRotateRight = (RelativeLayout) toolbar.getChildAt(3);
        btnFlipH = (RelativeLayout) toolbar.getChildAt(5);
        btnFlipV = (RelativeLayout) toolbar.getChildAt(7);
        //setting up UI event listeners
        btnBack.setOnTouchListener(new CancelTouchListener(this));
        btnAccept.setOnTouchListener(new AcceptTouchListener2(this));
        btnRotateLeft.setOnTouchListener(new PressFeedbackTouchListener(this));
        btnConfirm.setOnTouchListener(new ActionButtonTouchListener(this));
        btnRotateRight.setOnTouchListener(new SignRotateTouchListener(this));
        btnFlipH.setOnTouchListener(new SignFlipTouchListener(this, true));
        btnFlipV.setOnTouchListener(new SignFlipTouchListener(this, false));
    }

    /**
     * Turns the drawn signature a quarter turn clockwise, or mirrors it (scale -1 on one axis),
     * about the centre of its bounds, so it stays where it was drawn.
     */
    final void transformSignature(float degrees, float scaleX, float scaleY) {
        RectF bounds = new RectF();
        // The bounds are taken from the path itself, so the pivot follows the strokes rather than
        // the frame.
        signature.getPath().computeBounds(bounds, true);
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bounds.centerX(), bounds.centerY());
        // postScale applies after the rotation, so a combined call rotates first and then mirrors
        // the turned strokes.
        matrix.postScale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
        signature.getPath().transform(matrix);
        PhotoEditorView.instance.invalidate();
    }

    /**
     * Tests the corner marker, then the top bar, then the left bar; the first hit wins and sets
     * dragAxis, and only the corner sets startIndex, to 2 (bottom-right). The geometry comes from
     * the last drawFrame(), so it reflects the frame as last shown.
     */
    private boolean hitTestHandles(float x, float y, com.alreno.photoscannerpdftrial.ForDimensions.TouchState finger) {
        boolean result = true;
        com.alreno.photoscannerpdftrial.ForDimensions.Vec2 touchPoint = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2(x, y);

        // A touch counts within a radius equal to the marker circle's full width, 70 px, which is
        // twice its drawn radius.
        if (touchPoint.distanceSquaredTo(cornerArcRect.centerX(), cornerArcRect.centerY())
                < cornerArcRect.width() * cornerArcRect.width()) {
            finger.startIndex = 2;
            dragAxis = DragAxisMode.HORIZONTAL_AND_VERTICAL;
        } else {

            // 1.56 is 1.25 squared, so the reach is 1.25 times the bar width: 75 px for the 60 px
            // top bar.
            if (touchPoint.distanceSquaredTo(topHandle.centerX(), topHandle.centerY())
                    < 1.56f * topHandle.width() * topHandle.width()) {
                dragAxis = DragAxisMode.VERTICAL;
            } else {

                // leftHandle's width is its 20 px thickness, so the same factor gives only 25 px
                // of reach here.
                if (touchPoint.distanceSquaredTo(leftHandle.centerX(), leftHandle.centerY())
                        < 1.56f * leftHandle.width() * leftHandle.width()) {
                    dragAxis = DragAxisMode.HORIZOZNTAL;
                } else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * The comparisons are strict, so a touch exactly on an edge does not count as inside.
     */
    private boolean containsPoint(RectF rect, float x, float y) {
        return rect.left < x && x < rect.right && rect.top < y && y < rect.bottom;
    }

    /**
     * Moves all four corners by the drag since the last event, then stores the current point so
     * each MOVE adds only its own increment. For example, going from 100,100 to 110,95 shifts the
     * frame by 10,-5.
     */
    private void translateFrame(float x, float y, com.alreno.photoscannerpdftrial.ForDimensions.TouchState finger) {
        finger.pointB.set(x - finger.pointA.x,
                y - finger.pointA.y);

        for (int j = 0; j < 4; j++) {
            cornerPoints[j].add(finger.pointB);
        }

        finger.pointA.set(x, y);
    }

    /**
     * Draws a rounded outline 50 px outside the signature, a marker at the bottom-right corner and
     * bars on the top and left edges, then lightens everything outside the outline. All of this
     * geometry is rebuilt from cornerPoints on every call.
     */
    private void drawFrame(Canvas canvas) {
        signBounds.set(cornerPoints[0].x,
                cornerPoints[0].y,
                cornerPoints[2].x,
                cornerPoints[2].y);

        float xGap = 50.0f;
        float yGap = 50.0f;

        handlePoints[0].set(cornerPoints[0].x - xGap, cornerPoints[0].y - yGap);
        handlePoints[1].set(cornerPoints[1].x + xGap, cornerPoints[1].y - yGap);
        handlePoints[2].set(cornerPoints[2].x + xGap, cornerPoints[2].y + yGap);
        handlePoints[3].set(cornerPoints[3].x - xGap, cornerPoints[3].y + yGap);

        float handleRadius = 70.0f;

        // Each box is 70 px square with one corner on a handle point, so its inscribed arc has
        // radius 35, matching the 35 px by which the straight edges stop short of each handle
        // point.
        cornerHandles[0].set(handlePoints[1].x - handleRadius,
                handlePoints[1].y,
                handlePoints[1].x,
                handlePoints[1].y + handleRadius);
        cornerHandles[1].set(handlePoints[2].x - handleRadius,
                handlePoints[2].y - handleRadius,
                handlePoints[2].x,
                handlePoints[2].y);
        cornerHandles[2].set(handlePoints[3].x,
                handlePoints[3].y - handleRadius,
                handlePoints[3].x + handleRadius,
                handlePoints[3].y);
        cornerHandles[3].set(handlePoints[0].x,
                handlePoints[0].y,
                handlePoints[0].x + handleRadius,
                handlePoints[0].y + handleRadius);

        // Defining a frame via path

        framePath.reset();

        // The outline runs clockwise from the top edge, and each arcTo sweeps 90 degrees inside
        // one corner box.
        framePath.moveTo(handlePoints[0].x + handleRadius / 2.0f, handlePoints[0].y);
        framePath.lineTo(handlePoints[1].x - handleRadius / 2.0f, handlePoints[1].y);
        framePath.arcTo(cornerHandles[0], 270.0f, 90.0f);
        framePath.lineTo(handlePoints[2].x, handlePoints[2].y - handleRadius / 2.0f);
        framePath.arcTo(cornerHandles[1], 0.0f, 90.0f);
        framePath.lineTo(handlePoints[3].x + handleRadius / 2.0f, handlePoints[3].y);
        framePath.arcTo(cornerHandles[2], 90.0f, 90.0f);
        framePath.lineTo(handlePoints[0].x, handlePoints[0].y + handleRadius / 2.0f);
        framePath.arcTo(cornerHandles[3], 180.0f, 90.0f);
        framePath.close();


        canvas.drawPath(framePath, outlinePaint);


        float shift = 15.0f;

        clipPath.reset();

        // handlePoints[2] and cornerHandles[1] are shifted 15 px in place. Both are rebuilt at the
        // start of the next drawFrame(), and the bars below read only the other handle points.
        handlePoints[2].translate(shift, shift);
        cornerHandles[1].left += shift;
        cornerHandles[1].right += shift;
        cornerHandles[1].top += shift;
        cornerHandles[1].bottom += shift;

        clipPath.moveTo(handlePoints[2].x, handlePoints[2].y - handleRadius / 2.0f);
        clipPath.arcTo(cornerHandles[1], 0.0f, 90.0f);
        // cornerArcRect is a circle of 35 px radius centred on the shifted corner;
        // hitTestHandles() uses its centre for two-axis resizing.
        cornerArcRect.set(handlePoints[2].x - handleRadius / 2.0f,
                handlePoints[2].y - handleRadius / 2.0f,
                handlePoints[2].x + handleRadius / 2.0f,
                handlePoints[2].y + handleRadius / 2.0f);
        // The -270 degree sweep traces three quarters of the circle counter-clockwise from its
        // left point, completing the marker shape.
        clipPath.arcTo(cornerArcRect, 180.0f, -270.0f);
        clipPath.close();

        canvas.drawPath(clipPath, framePaint);


        //drawing handle points
        float handleFrameW = 60.0f;
        float handleFrameGap = 20.0f;
        float hhW2 = handleFrameW * 0.5f;
        float hhG2 = handleFrameGap * 0.5f;
        // The top bar is 60 by 20 px, centred on the middle of the outline's top edge; the left
        // bar is the same shape turned upright and centred on the left edge.
        topHandle.set(0.5f * (handlePoints[0].x + handlePoints[1].x)
                        - hhW2,
                handlePoints[0].y - hhG2,
                0.5f * (handlePoints[0].x + handlePoints[1].x)
                        + hhW2,
                handlePoints[0].y + hhG2);
        leftHandle.set(handlePoints[0].x - hhG2,
                0.5f * (handlePoints[0].y + handlePoints[3].y)
                        - hhW2,
                handlePoints[0].x + hhG2,
                0.5f * (handlePoints[0].y + handlePoints[3].y)
                        + hhW2);


        canvas.drawRect(topHandle, handlePaint);
        canvas.drawRect(leftHandle, handlePaint);

        //dimming outer (unused) area
        canvas.clipPath(framePath, Region.Op.DIFFERENCE);
        // With the DIFFERENCE clip in force, the wash covers only what lies outside the outline,
        // and the clip is still set when this method returns.
        canvas.drawPaint(dimPaint);
    }

    /**
     * Moves the grabbed edges by the drag since the last event, makes the corners form a rectangle
     * again, and swaps corners if the frame was turned inside out, so index 0 stays top-left.
     */
    private void resizeFrame(float x, float y, com.alreno.photoscannerpdftrial.ForDimensions.TouchState finger) {
        finger.pointB.set( x - finger.pointA.x,
                y - finger.pointA.y);

        switch (dragAxis) {
            // Left bar: the left edge, corners 0 and 3, follows the horizontal drag.
            case HORIZOZNTAL: {
                cornerPoints[0].translate(finger.pointB.x, 0.0f);
                cornerPoints[3].translate(finger.pointB.x, 0.0f);

                break;
            }
            // Top bar: the top edge, corners 0 and 1, follows the vertical drag.
            case VERTICAL: {
                cornerPoints[0].translate(0.0f, finger.pointB.y);
                cornerPoints[1].translate(0.0f, finger.pointB.y);

                break;
            }
            // Corner marker: only the corner at startIndex moves, in both axes, and the block
            // below realigns its neighbours.
            case HORIZONTAL_AND_VERTICAL: {
                cornerPoints[finger.startIndex].add(finger.pointB);
                break;
            }
            default: {
                break;
            }
        }

        // The two corners next to startIndex are realigned so the four points form an axis-aligned
        // rectangle again. For example, dragging corner 2 to 300,400 sets corner 3's y to 400 and
        // corner 1's x to 300.
        if(finger.startIndex == 0){

            cornerPoints[1].y = cornerPoints[0].y;
            cornerPoints[3].x = cornerPoints[0].x;

        } else if(finger.startIndex == 1){

            cornerPoints[0].y = cornerPoints[1].y;
            cornerPoints[2].x = cornerPoints[1].x;

        } else if(finger.startIndex == 2){

            cornerPoints[3].y = cornerPoints[2].y;
            cornerPoints[1].x = cornerPoints[2].x;

        } else{

            cornerPoints[2].y = cornerPoints[3].y;
            cornerPoints[0].x = cornerPoints[3].x;

        }

        // Dragging the top below the bottom swaps the rows; otherwise, dragging the left edge past
        // the right swaps the columns. At most one swap happens per event.
        if (cornerPoints[0].y > cornerPoints[3].y) {
            com.alreno.photoscannerpdftrial.ForDimensions.Vec2 tmp = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2();
            tmp.copyFrom(cornerPoints[0]);
            cornerPoints[0].copyFrom(cornerPoints[3]);
            cornerPoints[3].copyFrom(tmp);

            tmp.copyFrom(cornerPoints[1]);
            cornerPoints[1].copyFrom(cornerPoints[2]);
            cornerPoints[2].copyFrom(tmp);

        } else if(cornerPoints[0].x > cornerPoints[1].x){
            com.alreno.photoscannerpdftrial.ForDimensions.Vec2 tmp = new com.alreno.photoscannerpdftrial.ForDimensions.Vec2();
            tmp.copyFrom(cornerPoints[0]);
            cornerPoints[0].copyFrom(cornerPoints[1]);
            cornerPoints[1].copyFrom(tmp);

            tmp.copyFrom(cornerPoints[3]);
            cornerPoints[3].copyFrom(cornerPoints[2]);
            cornerPoints[2].copyFrom(tmp);
        }

        // Storing the current point makes the next delta incremental, as in translateFrame().
        finger.pointA.set(x, y);

    }

    /**
     * Runs from the first draw() after construction or after deactivate(). It returns to
     * SIGN_CREATE, sizes the grey backdrop to the view, prepares zoom against scaledBitmap, clears
     * the strokes and creates signBounds from the current cornerPoints.
     */
    private void initSignature()
    {
        mode = SignMode.SIGN_CREATE;

        screenRect = new Rect(0, 0, PhotoEditorView.instance.getWidth(), PhotoEditorView.instance.getHeight());

        contourHelper.initViewWithCaller(PhotoEditorView.instance,
                Dimensions.scaledBitmap.getWidth(),
                Dimensions.scaledBitmap.getHeight(),
                PhotoEditorView.photoContour,
                com.alreno.photoscannerpdftrial.ForCheckContour.CallerScreen.PHOTO_EDITOR_SIGN);
        signature.resetToDefaults();

        signBounds = new RectF(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[2].x, cornerPoints[2].y);
    }

    /**
     * Centres a frame on the view, starting from 30% of the fitted photo in each axis, then keeps
     * one side and derives the other from signBitmap's proportions. For example, a 1000 by 800
     * fitted photo gives 300 by 240; a 1080 by 1920 view gives a ratio of 0.5625, so the width
     * becomes 240 * 0.5625 = 135 and the frame is 135 by 240.
     */
    private void positionInitialFrame()
    {
        float signWidth = PhotoEditorView.photoContour.fittedWidth * 0.3f;
        float signHeight = PhotoEditorView.photoContour.fittedHeight * 0.3f;

        float ratio = signBitmap.getWidth()/(float)signBitmap.getHeight();
        if(ratio > 1.0){
            signHeight = signWidth/ratio;
        }
        else{
            signWidth = signHeight * ratio;
        }

        // The corners are built from bottom-right; bottom-left, top-left and top-right follow by
        // offsets, giving the order used everywhere else.
        cornerPoints[2].set(0.5f*PhotoEditorView.instance.getWidth() + 0.5f*signWidth,
                0.5f*PhotoEditorView.instance.getHeight() + 0.5f*signHeight);
        cornerPoints[3].copyFrom(cornerPoints[2].offset(-signWidth, 0.0f));
        cornerPoints[0].copyFrom(cornerPoints[3].offset(0.0f, -signHeight));
        cornerPoints[1].copyFrom(cornerPoints[2].offset(0.0f, -signHeight));
    }

    /**
     * Rasterises the strokes at full view size into signBitmap, then positions the frame. draw()
     * later shrinks this whole bitmap into the frame, so the strokes keep their place relative to
     * the view.
     */
    public void prepareBitmap() {
        signBitmap = Bitmap.createBitmap(PhotoEditorView.instance.getWidth(),
                PhotoEditorView.instance.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas temp = new Canvas(signBitmap);

        signature.drawScaled(temp, PhotoEditorView.instance.getWidth(),
                PhotoEditorView.instance.getHeight());

        positionInitialFrame();
    }

    /**
     * The lazy first-call initialisation reads the view's size and scaledBitmap, so it waits until
     * drawing time.
     */
    @Override
    public void draw(Canvas canvas) {
        if(!initialized){
            initSignature();
            initialized = true;
        }

        if (mode == SignMode.SIGN_CREATE) {
            //blanking to grey
            canvas.drawRect(screenRect, grayPaint);

            signature.draw(canvas);
        } else {
            //drawing photo
            if (contourHelper.zoomedIn) {
                // Zoomed photos are drawn through contourHelper; otherwise scaledBitmap fills
                // insetRect.
                contourHelper.drawOverview(Dimensions.scaledBitmap, canvas,
                        PhotoEditorView.photoContour.fullRect,
                        PhotoEditorView.photoContour.insetRect);
            } else {
                canvas.drawBitmap(Dimensions.scaledBitmap, null,
                        PhotoEditorView.photoContour.insetRect, null);
            }

            //drawing signature
            signBounds.set(cornerPoints[0].x, cornerPoints[0].y, cornerPoints[2].x, cornerPoints[2].y);
            // Stretching the view-sized signBitmap into signBounds previews what renderSignature()
            // later draws, since it applies the same view-to-frame scaling to the path.
            canvas.drawBitmap(signBitmap, null, signBounds, null);

            //drawing a frame
            drawFrame(canvas);
        }
    }

    /**
     * Must be set before activate(), which calls callback directly for an empty signature.
     */
    @Override
    public void setResultListener(ApplyListener listener) {
        callback = listener;
    }

    /**
     * Leaves the toolbar visible in its drawing layout; clearing initialized makes the next draw()
     * restart from an empty SIGN_CREATE.
     */
    @Override
    public void deactivate() {
        initialized = false;

        toolbar.setVisibility(View.VISIBLE);
        showEditButtons();
    }

    /**
     * Only hides the toolbar; the mode, the strokes and initialized are left as they are.
     */
    @Override
    public void reset() {
        toolbar.setVisibility(View.INVISIBLE);
    }
}
