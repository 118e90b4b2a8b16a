/*
 * Places an overlay bitmap in an axis-aligned frame over the scaled photo. The user can move and
 * resize the frame, pan or pinch-zoom the photo, and then commit the overlay into the
 * full-resolution bitmap. The four corners are the only stored geometry: draw() rebuilds
 * frameRect, the outline, the grips and their hit areas from them, and touches test against the
 * hit areas from the last draw. onTouchEvent picks, per finger, resize (grip pressed), drag
 * (inside the frame) or pan/pinch (elsewhere). activate() runs ApplyEditTask, whose
 * renderWarpedBitmap maps the corners to main bitmap pixels and draws the decoded image file
 * there.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForCheckContour.CallerScreen;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.photomyne.albumscanner.R;

public class PerspectiveCropOverlay implements RegimeHandler {

    /**
     * Overlay image stretched into frameRect on each draw; set by setBitmap and nulled by
     * ApplyEditTask after commit.
     */
    Bitmap bitmap;
    private Paint backgroundPaint, fillPaint, maskPaint, strokePaint, framePaint;

    private Path framePath, handlePath;


    /**
     * Share of the fitted photo size given to the initial frame: the bitmap's longer side gets
     * this fraction, and the other side follows the bitmap's aspect ratio.
     */
    float EXPAND_RATIO_BITMAP = 0.3f;
    // expanding for handler
    float EXPANDED_HANDLE = 50.0f;
    /**
     * Corners in view pixels, ordered 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left;
     * resizeFrame swaps entries to keep this order.
     */
    private Vec2[] corners = new Vec2[4], handles = new Vec2[4];
    /**
     * Null until the first draw calls initContourFrame; afterwards refreshed from corners 0 and 2.
     */
    private RectF frameRect;


    private boolean initialized = false;
    ApplyListener listener;
    /**
     * File that renderWarpedBitmap decodes again at full size, instead of using the in-memory
     * bitmap.
     */
    private String bitmapPath;

    public void setBitmap(Bitmap bitmap, String bitmapPath){
        this.bitmap = bitmap;
        this.bitmapPath = bitmapPath;
        // initialize frame's position on the center of the view
        fitFrameToBitmap();
        PhotoEditorView.instance.invalidate();
    }

    public PerspectiveCropOverlay(){
        gestureDetector = new GestureDetector(PhotoEditorView.instance.getContext(), new EditGestureListener(this));

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.LTGRAY);
        backgroundPaint.setAlpha(255);
        //Framing
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(PhotoEditorView.instance.getResources().getColor(R.color.frameTextSignMode));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5.0f);

        fillPaint = new Paint(strokePaint);
        fillPaint.setStyle(Paint.Style.FILL);

        // paint for the mask layer
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        maskPaint.setAlpha(50);

        framePaint = new Paint();
        framePaint.setAntiAlias(true);
        framePaint.setColor(PhotoEditorView.instance.getResources().getColor(R.color.frameTextSignMode));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(5.0f);

        framePath = new Path();
        handlePath = new Path();


        // initializing touchPoint array
        for (int i = 0; i < touchPoints.length; i++) {
            // touchPoints and handleRects are declared further down, but field initialisers run
            // before this constructor body, so the arrays already exist here.
            this.touchPoints[i] = new TouchState();
            this.touchPoints[i].reset();
        }


        // initializing corners and handles arrays
        for (int i = 0; i < corners.length; i++) {
            this.corners[i] = new Vec2();
            this.handles[i] = new Vec2();
            this.handleRects[i] = new RectF();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void setResultListener(ApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {

    }

    @Override
    public void activate() {
        // Activating commits the overlay: renderWarpedBitmap runs on the thread pool, off the UI
        // thread.
        new ApplyEditTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deactivate() {
        // Called on entering the tool, so the next draw re-initialises the zoomer and frame.
        initialized = false;
    }
    /**
     * Converts the corners in place from view pixels to main bitmap pixels, then draws the decoded
     * file over frameRect on Dimensions.mainBitmap. The on-screen corner positions are
     * overwritten.
     */
    final void renderWarpedBitmap(){
        // Drawing goes straight into mainBitmap, which must be mutable.
        Canvas canvas = new Canvas(Dimensions.mainBitmap);
        if(contourDetector.zoomedIn) {
            // Zoomed: e.g. visibleRect 500 wide over fittedWidth 1000 gives scaleX 0.5, so a
            // corner 200 px right of the origin lands 100 px right of visibleRect.left.
            float scaleX = contourDetector.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth;
            float scaleY = contourDetector.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight;
            float offX = contourDetector.visibleRect.left;
            float offY = contourDetector.visibleRect.top;
            // map corners from view coords into the visible zoomed region of the scaled bitmap
            for (int i = 0; i < 4; i++) {
                corners[i].subtract(PhotoEditorView.photoContour.transform.origin);
                corners[i].scaleXY(scaleX, scaleY);
                corners[i].translate(offX, offY);
            }
            // corners in main bitmap coords
            float sx = (float) Dimensions.mainBitmap.getWidth() / Dimensions.scaledBitmap.getWidth();
            float sy = (float) Dimensions.mainBitmap.getHeight() / Dimensions.scaledBitmap.getHeight();
            for (int i = 0; i < 4; i++)
                corners[i].scaleXY(sx, sy);
        } else {
            // Unzoomed: a 4000 px wide main bitmap over fittedWidth 1000 gives sx 4, so a corner
            // 100 px right of the origin maps to x 400.
            float sx = (float) Dimensions.mainBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
            float sy = (float) Dimensions.mainBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;
            for (int i = 0; i < 4; i++) {
                corners[i].subtract(PhotoEditorView.photoContour.transform.origin);
                corners[i].scaleXY(sx, sy);
            }
        }

        // Relies on the frameRect created by initContourFrame, so at least one draw must have run
        // before activate.
        frameRect.set(
                corners[0].x,
                corners[0].y,
                corners[2].x,
                corners[2].y
        );

        // bitmapOptions is a static field on EditModeView, so these settings persist for its later
        // decodes.
        EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        EditModeView.bitmapOptions.inSampleSize = 1;
        // A null source rect draws the whole decoded image scaled to fill frameRect, so the frame
        // decides its aspect.
        canvas.drawBitmap(BitmapFactory.decodeFile(bitmapPath, EditModeView.bitmapOptions), null, frameRect, null);
    }

    /**
     * Example: fitted size 1000x800 gives 300x240; a 400x200 bitmap has bmRatio 2, so the height
     * becomes 150; in a 1080x1920 view, corner 2 goes to (690, 1035).
     */
    private void fitFrameToBitmap() {
        float rectWidth  = PhotoEditorView.photoContour.fittedWidth* EXPAND_RATIO_BITMAP;
        float rectHeight = PhotoEditorView.photoContour.fittedHeight* EXPAND_RATIO_BITMAP;
        float bmRatio = (float)bitmap.getWidth()/bitmap.getHeight();
        if(bmRatio >1.0f)
            rectHeight = rectWidth/bmRatio;
        else
            rectWidth = rectHeight*bmRatio;
        corners[2].set(
                0.5f*PhotoEditorView.instance.getWidth() + 0.5f*rectWidth,
                0.5f*PhotoEditorView.instance.getHeight()+ 0.5f*rectHeight
        );
        // The remaining corners come from offset() results: -rectWidth across from corner 2, then
        // -rectHeight up from corners 3 and 2.
        corners[3].copyFrom(corners[2].offset(-rectWidth,0));
        corners[0].copyFrom(corners[3].offset(0,-rectHeight));
        corners[1].copyFrom(corners[2].offset(0,-rectHeight));
    }

    private void initContourFrame() {
        // Called from the first draw after entering the tool. frameRect does not exist before the
        // first call.
        contourDetector.initViewWithCaller(PhotoEditorView.instance, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), PhotoEditorView.photoContour, CallerScreen.PHOTO_EDITOR_STAMP);
        //initializing of frame rect
        frameRect = new RectF(
                corners[0].x,
                corners[0].y,
                corners[2].x,
                corners[2].y
        );
    }

    @Override
    public void draw(Canvas canvas) {
        // Runs again after each deactivate; frameRect must exist before the set() calls below.
        if(!initialized){
            initContourFrame();
            initialized = true;
        }

        if(contourDetector.zoomedIn){
            // draw only the visible zoomed part of the scaled bitmap
            contourDetector.drawOverview(Dimensions.scaledBitmap, canvas, PhotoEditorView.photoContour.fullRect, PhotoEditorView.photoContour.insetRect);

        } else {
            // draw the scaled bitmap into the view region
            canvas.drawBitmap( Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, null);
        }

        frameRect.set(
                corners[0].x,
                corners[0].y,
                corners[2].x,
                corners[2].y
        );

        // Drawn after the photo and before the frame, so the outline and the mask sit above the
        // overlay.
        canvas.drawBitmap( bitmap, null, frameRect, null);

        // Must stay the last step, because drawFrame leaves a clip on the canvas.
        drawFrame(canvas);
    }
    // ----------------------------------------------------------------------------------------------------------------
    private int pointerCount = 0;
    /**
     * Two slots, one per tracked finger; the pointer branches ignore a third finger.
     */
    private TouchState[] touchPoints = new TouchState[2];
    private GestureDetector gestureDetector;
    Vec2 dragPoint = new Vec2();

    /**
     * A grip press sets isRotating (resize) and a press inside the frame sets isFlinging (drag).
     * Elsewhere both stay false, so moves pan or zoom instead.
     */
    private void handlePress(float x, float y, TouchState touchState, MotionEvent event) {
        // check whether one of the resize handles was pressed
        boolean onHandle = hitTestHandle(x, y, touchState);

        if(onHandle)
            touchState.isRotating = true;
        else if (containsPoint(frameRect,x,y))
            // click inside rectangle. if so activate drag/fling mode
            touchState.isFlinging = true;
    }
    /**
     * Set by hitTestHandle on a grip press and read by resizeFrame on later moves.
     */
    ResizeAxis dragAxis;
    float EXPANDED_RESIZE_HANDLE = 1.56f;
    private RectF handleRects[] = new RectF[4];

    /**
     * Set in drawFrame and read by hitTestHandle, so hit areas follow the last drawn frame.
     */
    private RectF cornerArcRect = new RectF();
    private RectF horizontalHandleRect = new RectF();
    private RectF verticalHandleRect = new RectF();
    /**
     * Checks the corner grip, then the top bar, then the left bar, and stops at the first hit. The
     * corner grip compares distanceSquaredTo against 70*70 = 4900; each bar uses 60*1.56*60 =
     * 5616. Only the corner grip sets startIndex (2). The top bar gives VERTICAL (moves the top
     * edge) and the left bar gives HORIZOZNTAL (moves the left edge).
     */
    private boolean hitTestHandle(float x, float y, TouchState touchState) {
        Vec2 touchPoint = new Vec2(x,y);
        boolean result = false;
        if(touchPoint.distanceSquaredTo(cornerArcRect.centerX(),cornerArcRect.centerY())<cornerArcRect.width()*cornerArcRect.width()) {
            touchState.startIndex = 2;
            dragAxis = ResizeAxis.HORIZONTAL_AND_VERTICAL;
            result = true;
        }
        else if(touchPoint.distanceSquaredTo(horizontalHandleRect.centerX(),horizontalHandleRect.centerY())<horizontalHandleRect.width()*EXPANDED_RESIZE_HANDLE *horizontalHandleRect.width())
        {
            dragAxis = ResizeAxis.VERTICAL;
            result=true;
        }
        else if(touchPoint.distanceSquaredTo(verticalHandleRect.centerX(),verticalHandleRect.centerY())<verticalHandleRect.height()*EXPANDED_RESIZE_HANDLE *verticalHandleRect.height())
        {
            dragAxis = ResizeAxis.HORIZOZNTAL;
            result=true;
        }
        return result;
    }

    private boolean containsPoint(RectF rect, float x, float y){
        // Strict comparisons, so a point exactly on an edge counts as outside.
        return rect.left<x&&x<rect.right&&rect.top<y&&y<rect.bottom;
    }

    /**
     * Shifts every corner by the finger's movement since the last event. Example: pointA (100,100)
     * and finger at (110,95) move the frame by (10,-5).
     */
    private void dragFrame(float x, float y, TouchState touchState) {

        // calculate offset
        touchState.pointB.set(x-touchState.pointA.x,y-touchState.pointA.y);
        // move frame by offset
        for(Vec2 corner : corners) corner.add(touchState.pointB);
        touchState.pointA.set(x,y);
    }


    // нарисовать рамку с маркерами и затемнить область вне неё
    private void drawFrame(Canvas canvas) {

        // Rebuilds and draws the outline and grips from corners, storing the grip hit areas on the
        // way, then lightens everything outside the outline.
        frameRect.set(
                corners[0].x,
                corners[0].y,
                corners[2].x,
                corners[2].y
        );
        // position of four handles
        handles[0].set(
                corners[0].x- EXPANDED_HANDLE,
                corners[0].y- EXPANDED_HANDLE
        );
        // Handle points sit 50 px outside each corner on both axes, e.g. corner 1 at (690, 960)
        // gives (740, 910).
        handles[1].set(
                corners[1].x+ EXPANDED_HANDLE,
                corners[1].y- EXPANDED_HANDLE
        );
        handles[2].set(
                corners[2].x+ EXPANDED_HANDLE,
                corners[2].y+ EXPANDED_HANDLE
        );
        handles[3].set(
                corners[3].x- EXPANDED_HANDLE,
                corners[3].y+ EXPANDED_HANDLE
        );

        handleRects[0].set(
                handles[1].x-70,
                handles[1].y,
                handles[1].x,
                handles[1].y+70
        );
        handleRects[1].set(
                handles[2].x-70,
                handles[2].y-70,
                handles[2].x,
                handles[2].y
        );
        handleRects[2].set(
                handles[3].x,
                handles[3].y-70,
                handles[3].x+70,
                handles[3].y
        );
        handleRects[3].set(
                handles[0].x,
                handles[0].y,
                handles[0].x+70,
                handles[0].y+70
        );

        // compose frame
        framePath.reset();
        // Edges stop 35 px short of each handle point, and 90-degree arcs of radius 35 (half of
        // 70) turn each corner clockwise from the top.
        framePath.moveTo(handles[0].x+35,handles[0].y);
        framePath.lineTo(handles[1].x-35,handles[1].y);
        framePath.arcTo(handleRects[0],270,90);

        framePath.lineTo(handles[2].x,handles[2].y-35);
        framePath.arcTo(handleRects[1],0,90);

        framePath.lineTo(handles[3].x+35,handles[3].y);
        framePath.arcTo(handleRects[2],90,90);

        framePath.lineTo(handles[0].x,handles[0].y+35);
        framePath.arcTo(handleRects[3],180,90);

        framePath.close();
        canvas.drawPath(framePath, framePaint);


        // draw handle
        handlePath.reset();

        // Shifts the corner grip 15 px down-right. handles[2] is recomputed on the next draw, and
        // the bars below use only handles 0, 1 and 3.
        handles[2].translate(15,15);
        handleRects[1].left+=15;
        handleRects[1].right+=15;
        handleRects[1].top+=15;
        handleRects[1].bottom+=15;

        handlePath.moveTo(handles[2].x,handles[2].y-35);
        handlePath.arcTo(handleRects[1],0,90);

        // Circle of radius 35 that is also the corner grip's hit area; the -270 sweep draws three
        // quarters counter-clockwise from the left.
        cornerArcRect.set(handles[2].x-35,handles[2].y-35,handles[2].x+35,handles[2].y+35);
        handlePath.arcTo(cornerArcRect,180,-270);

        handlePath.close();

        canvas.drawPath( handlePath, strokePaint);

        // draw handles
        float handleOffset_Y1 = (handles[0].x+handles[1].x)*0.5f;
        // Top bar is 60x20, centred on the top edge of the outline; the left bar is 20x60, centred
        // on the left edge.
        horizontalHandleRect.set(handleOffset_Y1-30, handles[0].y -10, handleOffset_Y1+30, handles[0].y +10);
        float handleOffset_X = (handles[0].y+handles[3].y)*0.5f;
        verticalHandleRect.set(handles[0].x -10, handleOffset_X -30, handles[0].x +10, handleOffset_X +30);

        canvas.drawRect(horizontalHandleRect, fillPaint);
        canvas.drawRect(verticalHandleRect,fillPaint);

        // draw the mask outside the frame
        canvas.clipPath(framePath, Region.Op.DIFFERENCE);
        // DIFFERENCE leaves only the area outside the outline, which the alpha-50 white paint
        // lightens; without save/restore, the clip stays on the canvas.
        canvas.drawPaint(maskPaint);
    }

    private void resizeFrame(float x, float y, TouchState touchState){
        // calculate offset(how much shift)
        touchState.pointB.set(x- touchState.pointA.x,y- touchState.pointA.y);

        // HORIZOZNTAL moves the left edge, VERTICAL the top edge, and HORIZONTAL_AND_VERTICAL only
        // the corner at startIndex.
        switch (dragAxis){
            case HORIZOZNTAL:
                corners[0].translate(touchState.pointB.x,0);
                corners[3].translate(touchState.pointB.x,0);
                break;
            case VERTICAL:
                corners[0].translate(0,touchState.pointB.y);
                corners[1].translate(0,touchState.pointB.y);
                break;
            case HORIZONTAL_AND_VERTICAL:
                corners[touchState.startIndex].add(touchState.pointB);
                break;
            default:
                break;
        }
        // redistribute shift for adjacent corners
        if (touchState.startIndex == 0) { // TOP_LEFT_INDEX
            // Copies the moved corner to its neighbours to keep the frame axis-aligned. Example:
            // with startIndex 2 and corner 2 at (700, 1040), corner 3 gets y 1040 and corner 1
            // gets x 700.
            corners[1].y = corners[0].y;
            corners[3].x = corners[0].x;
        } else if (touchState.startIndex == 1) {
            corners[0].y = corners[1].y;
            corners[2].x = corners[1].x;
        } else if (touchState.startIndex == 2) { // BOT_RIGHT
            corners[3].y = corners[2].y;
            corners[1].x = corners[2].x;
        } else {
            corners[2].y = corners[3].y;
            corners[0].x = corners[3].x;
        }
        // correcting Ys
        if(corners[0].y>corners[3].y){
            // If the top passes below the bottom, the rows are swapped so corner 0 stays top-left;
            // the else-if allows at most one swap per move.
            Vec2 tmp = new Vec2();
            tmp.copyFrom(corners[0]);
            corners[0].copyFrom(corners[3]);
            corners[3].copyFrom(tmp);

            tmp.copyFrom(corners[1]);
            corners[1].copyFrom(corners[2]);
            corners[2].copyFrom(tmp);
        } else if(corners[0].x>corners[1].x) {
            // If the left passes the right, the columns are swapped. Example: corner 0 at x 800
            // and corner 1 at x 700 become 700 and 800.
            Vec2 tmp = new Vec2();
            tmp.copyFrom(corners[0]);
            corners[0].copyFrom(corners[1]);
            corners[1].copyFrom(tmp);

            tmp.copyFrom(corners[3]);
            corners[3].copyFrom(corners[2]);
            corners[2].copyFrom(tmp);
        }
        touchState.pointA.set(x,y);
    }

    /**
     * Gives every event to the gesture detector first, so double taps are seen whatever this
     * returns. Returns false only for unhandled action types.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean verdict = true;
        pointerCount = event.getPointerCount();
        gestureDetector.onTouchEvent(event);
        int index = event.getActionIndex();
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                this.touchPoints[0].activeIndex = index;
                this.touchPoints[0].isTracking = true;
                this.touchPoints[0].pointA.set(event.getX(index), event.getY(index));

                handlePress(event.getX(index), event.getY(index), touchPoints[0], event);

                PhotoEditorView.instance.invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Takes only the second finger, into the first free slot. A new pointer at index 0
                // shifts the existing pointer to index 1, so the other slot is renumbered.
                if(pointerCount < 3) {
                    for (int i = 0; i < touchPoints.length; i++) {
                        if (!this.touchPoints[i].isTracking) {
                            if (index == 0) this.touchPoints[1 - i].activeIndex = 1;
                            this.touchPoints[i].activeIndex = index;
                            this.touchPoints[i].isTracking = true;
                            this.touchPoints[i].pointA.set(event.getX(index), event.getY(index));
                            i = this.touchPoints.length;
                        }
                    }
                    handlePress(event.getX(index), event.getY(index), touchPoints[index], event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < touchPoints.length; i++) {
                    // Only slots that are tracking and have isFirst set react to moves.
                    if (this.touchPoints[i].isTracking && this.touchPoints[i].isFirst) {
                        if(!touchPoints[i].isFlinging && !touchPoints[i].isRotating) {
                            // two finger panning and zooming
                            if(pointerCount>1){
                                // scale zoom
                                dragPoint.set(event.getX(touchPoints[i].activeIndex), event.getY(touchPoints[i].activeIndex));
                                // The pinch anchor is the midpoint of both slots' stored pointA;
                                // dragPoint is this finger's current position.
                                contourDetector.applyPinchTransform(touchPoints[i], touchPoints[0].pointA.sum(touchPoints[1].pointA).dividedBy(2),dragPoint);
                                PhotoEditorView.photoContour.clampRect(contourDetector.visibleRect, touchPoints[i].pointB);
                                PhotoEditorView.instance.invalidate();
                            } else {
                                // One finger outside the frame pans only while zoomed; when
                                // unzoomed, nothing happens and pointA is not updated.
                                dragPoint.set(event.getX(touchPoints[i].activeIndex), event.getY(touchPoints[i].activeIndex));
                                // calculate shift
                                touchPoints[i].pointB.copyFrom(dragPoint.difference(touchPoints[i].pointA));
                                if(contourDetector.zoomedIn) {
                                    // Example: with visibleRect 500 wide over fittedWidth 1000, a
                                    // 20 px swipe pans by 10.
                                    touchPoints[i].pointB.scaleXY(contourDetector.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth, contourDetector.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight);
                                    contourDetector.panBy(touchPoints[i].pointB);
                                    PhotoEditorView.photoContour.clampRect(contourDetector.visibleRect, touchPoints[i].pointB);
                                    touchPoints[i].pointA.copyFrom(dragPoint);
                                    PhotoEditorView.instance.invalidate();
                                }
                            }
                        }
                        else {
                            if(touchPoints[i].isFlinging) dragFrame(event.getX(touchPoints[i].activeIndex), event.getY(touchPoints[i].activeIndex), touchPoints[i]);
                            else resizeFrame(event.getX(touchPoints[i].activeIndex), event.getY(touchPoints[i].activeIndex), touchPoints[i]);
                            PhotoEditorView.instance.invalidate();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The last finger up clears both slots, ending any drag, resize or pinch.
                if(this.touchPoints[0].isTracking) {
                    this.touchPoints[0].reset();
                }
                if(this.touchPoints[1].isTracking) {
                    this.touchPoints[1].reset();
                }

                PhotoEditorView.instance.invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // If pointer 0 lifts, the remaining pointer becomes index 0, so slot 1 is
                // renumbered to match.
                if(pointerCount < 3) {
                    for (int i = 0; i < this.touchPoints.length; i++) {
                        if (this.touchPoints[i].activeIndex == index) {
                            this.touchPoints[i].reset();
                            if (index == 0) this.touchPoints[1].activeIndex = 0;
                            i = this.touchPoints.length;
                        }
                    }
                }
                break;
            default:
                verdict = false;
                break;
        }
        return verdict;
    }

    /**
     * Zoom state shared by draw, onTouchEvent, EditGestureListener and renderWarpedBitmap.
     */
    ImageZoomer contourDetector = new ImageZoomer();


}
