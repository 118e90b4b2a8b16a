package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.ForSlider.CustomViewPager;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;

/**
 * an object to handle zooming in/out of your prepared images
 * on pinch and double tap
 */
public class ImageZoomer {

    //defining painters for zoomer drawing
    private static Paint strokePaint = new Paint(), textPaint = new Paint();

    //defining text size and offsets for painting text in the zoomer's preview
    private static int textSize = 60;
    /**
     * Static fields initialise in textual order, so textSize must stay declared above these; with
     * 60 they are 80 and 58.
     */
    private static int textOffsetX = textSize + 20;
    private static int textOffsetY = textSize - 2;

    public int imageHeight;
    public int imageWidth;
    public int imageId;

    //defining view
    View view;


    /**
     * Only two fingers are tracked. Slots hold the pointer index from the MotionEvent, not the
     * pointer id.
     */
    TouchState[] pointers = new TouchState[2];
    public GestureDetector gestureDetector;
    //defining image boundaries
    ImageBounds imageSpec;
    /**
     * Region of the image currently shown, in image pixels. PanSettleTask and ZoomResetTask write
     * it from their own threads while drawing reads it.
     */
    public volatile RectF visibleRect = new RectF();

    //defining last touch point
    private Vec2 lastTouch = new Vec2();

    //defining offset on image
    Vec2 imageOffset = new Vec2();

    //defining screen that initialized the zoomer
    private CallerScreen callerType;

    //defining Handler for redrawing method
    Handler redrawHandler = new ZoomHandler(this);

    //defining rectangles for zoomer
    private Rect viewRect = new Rect();
    Rect bitmapSrcRect = new Rect();

    //defining matrix for further transformations of the image (rotation and cropping)
    Matrix drawMatrix = new Matrix();

    //defining pointers to zoomer
    Vec2 movePoint = new Vec2(), pinchCenter = new Vec2();
    private boolean multiTouch;

    //defining bools
    public volatile boolean animating;
    public boolean zoomedIn;

    //current zoom scale
    float zoomLevel;

    /**
     * Constructs ImageZoomer object
     */
    public ImageZoomer() {
        multiTouch = false;
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new TouchState();
            pointers[i].reset();
        }
        zoomedIn = false;
        animating = false;
        strokePaint.setColor(Dimensions.blueColor);
    }

    /**
     * static function to create paints for view
     */
    static {
        strokePaint.setStrokeWidth(10);
        strokePaint.setColor(Dimensions.blueColor);
        strokePaint.setAlpha(200);
        strokePaint.setAntiAlias(true);
        textPaint.setColor(Dimensions.blueColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAlpha(200);
    }


    /**
     * Run animation to return to fitted screen size
     */
    public void animateToFit() {
        // Set before the thread starts so callers see it at once; ZoomResetTask clears it through
        // resetView.
        animating = true;
        new Thread(new ZoomResetTask(this)).start();
    }

    /**
     * Applying of pinch scale to the image viewer
     *
     * @param scale
     */
    public void applyScale(float scale) {
        // Zoom changes additively. At imageWidth 1000 and visible width 500 the zoom is 2; a pinch
        // scale of 1.1 makes it 2.1, a region about 476 px wide. Height follows viewAspect, and
        // the rect changes evenly around its center.
        float newZoomLevel = (imageWidth / visibleRect.width()) + (scale - 1);
        float newWidth = imageWidth / newZoomLevel;
        float newHeight = (1.0f / imageSpec.viewAspect) * newWidth;

        float deltaW = (visibleRect.width() - newWidth) / 2.0f;
        float deltaH = (visibleRect.height() - newHeight) / 2.0f;


        // Zooming in stops once the visible width is at most a tenth of the image width (integer
        // division).
        if (newZoomLevel > 1.0f) {
            //only in case, if width of the visible area of the thumbnail is greater than 1/10 of whole image's width, or the pinch zooms out
            if (visibleRect.width() > (imageWidth / 10) || scale < 1.0f) {
                visibleRect.left += deltaW;
                visibleRect.right -= deltaW;
                visibleRect.top += deltaH;
                visibleRect.bottom -= deltaH;
                zoomedIn = true;
            }

        } else {
            // Zooming out grows the rect first; the checks below then decide whether the zoomed
            // state is kept.
            visibleRect.left += deltaW;
            visibleRect.right -= deltaW;
            visibleRect.top += deltaH;
            visibleRect.bottom -= deltaH;
            boolean shouldZoomReset = false, leftFlag = true, rightFlag = true, topFlag = true, bottomFlag = true;

            if (visibleRect.left > 0) {
                leftFlag = false;
                shouldZoomReset = true;
            }
            if (visibleRect.right < imageWidth) {
                rightFlag = false;
                shouldZoomReset = true;
            }
            if (visibleRect.top > 0) {
                topFlag = false;
                shouldZoomReset = true;
            }
            if (visibleRect.bottom < imageHeight) {
                bottomFlag = false;
                shouldZoomReset = true;
            }

            // The zoomed state is kept only while at least one horizontal and one vertical edge
            // lie strictly inside the image. Once the rect reaches both edges on either axis, it
            // snaps to the whole image and zoomedIn clears.
            if (shouldZoomReset && (!topFlag || !bottomFlag) && (!leftFlag || !rightFlag)) {
                // While still zoomed, pager swipe stays off so drags pan the image.
                if (PagerActivity.pager != null) {
                    if (CustomViewPager.swipeable)
                        CustomViewPager.swipeable = false;
                }
            } else {
                zoomedIn = false;
                visibleRect.left = 0;
                visibleRect.right = imageWidth;
                visibleRect.top = 0;
                visibleRect.bottom = imageHeight;
                return;
            }

        }
    }

    /**
     * Start image viewpager's zooming animation
     *
     * @param touchX         at the X coordinate
     * @param touchY         at the Y coordinate
     * @param fullImageWidth (fitted image width on the view)
     * @param fullImageHeight    (fitted image height on the view)
     * @param thumbCenter (origin of the fitted image on the view)
     * @param newZoomLevel (new zoom level of the viewer)
     */
    public void startZoomAnimation(float touchX, float touchY, int fullImageWidth, int fullImageHeight, Vec2 thumbCenter, int newZoomLevel) {
        if (PagerActivity.pager != null)
            CustomViewPager.swipeable = false;
        animating = true;
        lastTouch.set(touchX, touchY);
        // onDoubleTap passes 10; PanSettleTask divides the current visible size by this.
        zoomLevel = newZoomLevel;

        float dx = touchX - thumbCenter.x;
        float dy = touchY - thumbCenter.y;

        // Converts the tap's distance from thumbCenter into image pixels: with a 2000 px image
        // fitted into 500 px, a tap 50 px right gives 200.
        imageOffset.set((imageWidth * dx) / fullImageWidth, (imageHeight * dy) / fullImageHeight);
        zoomedIn = true;

        // The thread animates visibleRect and clears animating when done; pager swipe is left off.
        new Thread(new PanSettleTask(this)).start();
    }

    /**
     * Drawing of the overview of whole image in the corner at the zoomer's preview
     *
     * @param toDraw    Bitmap object to draw
     * @param canvas    Canvas on which bitmap is drawn
     * @param viewPort  RectF represents the viewPort paint rectangle
     * @param destRect  RectF represents the destination rectangle for zoomer's view
     */
    public void drawOverview(Bitmap toDraw, Canvas canvas, RectF viewPort, RectF destRect) {
        canvas.drawRect(viewPort, strokePaint);
        bitmapSrcRect.set((int) visibleRect.left, (int) visibleRect.top, (int) visibleRect.right, (int) visibleRect.bottom);
        canvas.drawBitmap(toDraw, bitmapSrcRect, destRect, null);
        // The label is bitmap width over visible width, cut to 5 characters: 1000/300 shows
        // "x3.33".
        String zoom = "x" + String.valueOf(toDraw.getWidth() / visibleRect.width());
        int len = Math.min(5, zoom.length());
        canvas.drawText(zoom.substring(0, len), destRect.left + textOffsetX, destRect.top + textOffsetY, textPaint);
    }

    /**
     * draw image overview that applies a transform matrix
     * intended for use after image rotation
     *
     * @param toDraw  Bitmap object to draw
     * @param canvas    Canvas on which bitmap is drawn
     * @param viewPort  RectF represents the viewPort paint rectangle
     * @param destRect  RectF represents the destination rectangle for drawing the bitmap
     * @param orientW   width of the original (unrotated) image
     * @param orientH   height of the original (unrotated) image
     * @param rotation value representing the current rotation in degrees
     */
    public void drawTransformedBitmap(Bitmap toDraw, Canvas canvas, RectF viewPort, RectF destRect, int orientW, int orientH, int rotation) {
        // orientW cancels out, so scale is fittedWidth over visible width, e.g. 500 / 250 = 2.
        float scale = ((float) orientW / visibleRect.width()) * ((float) imageSpec.fittedWidth / (float) orientW);
        float tX = 0.5f * ((float) view.getWidth() - ((float) orientW * scale));
        float tY = 0.5f * ((float) view.getHeight() - ((float) orientH * scale));

        drawMatrix.reset();

        // Order matters. Moving the bitmap's center to (0,0) first makes the scale and rotation
        // act about that center. The following translates then put the image center at the view
        // center.
        drawMatrix.setTranslate(-0.5f * toDraw.getWidth(), -0.5f * toDraw.getHeight());
        drawMatrix.postScale(scale, scale);

        drawMatrix.postRotate((float) rotation);
        drawMatrix.postTranslate(orientW * 0.5f * scale, orientH * 0.5f * scale);
        drawMatrix.postTranslate(tX, tY);

        // Shifts by the scaled distance of visibleRect's center from the image center, so the
        // visible region's center lands at the view center.
        drawMatrix.postTranslate(-0.5f * scale * (visibleRect.left - (orientW - visibleRect.right)), -0.5f * scale * (visibleRect.top - (orientH - visibleRect.bottom)));

        canvas.drawRect(viewPort, strokePaint);
        canvas.drawBitmap(toDraw, drawMatrix, null);
        String zoom = "x" + String.valueOf(toDraw.getWidth() / visibleRect.width());
        int len = Math.min(5, zoom.length());
        canvas.drawText(zoom.substring(0, len), destRect.left + textOffsetX, destRect.top + textOffsetY, textPaint);
    }

    /**
     * Initialization of the image viewer
     *
     * @param thumbView        (the view in which viewer appears)
     * @param overrideWidth  (used to override the assumed image width)
     * @param overrideHeight (used to override the assumed image height)
     * @param Spec (specification {@link ImageBounds})
     */
    public void initView(View thumbView, int overrideWidth, int overrideHeight, ImageBounds Spec) {
        imageSpec = Spec;
        view = thumbView;

        // Rescales visibleRect into the new image size so the same region stays shown; width 1000
        // to 4000 moves left 200 to 800. imageWidth and imageHeight must already be nonzero, or
        // the float division yields Infinity or NaN.
        float xScale = (float) overrideWidth / (float) imageWidth;
        float yScale = (float) overrideHeight / (float) imageHeight;

        visibleRect.set(
                visibleRect.left * xScale,
                visibleRect.top * yScale,
                visibleRect.right * xScale,
                visibleRect.bottom * yScale
        );

        imageWidth = overrideWidth;
        imageHeight = overrideHeight;

        // The detector is built once, on the first view's context, and reused by later init calls.
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), new ZoomGestureListener(this));
        }

        viewRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        Log.e("TEST", "(Zoomer init HQ with id = " + String.valueOf(imageId) + ") image ratio = " + String.valueOf((float) overrideWidth / (float) overrideHeight));
    }

    /**
     * Initialization of the image viewer
     *
     * @param thumbView      (the view in which viewer appears)
     * @param overrideWidth  (used to override the assumed image width)
     * @param overrideHeight (used to override the assumed image height)
     * @param Spec (specification {@link ImageBounds})
     * @param initiaterType (the screen type that initiates viewer)
     */
    public void initViewWithCaller(View thumbView, int overrideWidth, int overrideHeight, ImageBounds Spec, CallerScreen initiaterType) {
        // Unlike initView, this resets to the whole image at zoom 1 and clears both flags.
        imageSpec = Spec;
        callerType = initiaterType;
        zoomedIn = false;
        animating = false;
        view = thumbView;

        imageWidth = overrideWidth;
        imageHeight = overrideHeight;

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), new ZoomGestureListener(this));
        }

        viewRect = new Rect(0, 0, view.getWidth(), view.getHeight());
        visibleRect.set(0, 0, imageWidth, imageHeight);
        zoomLevel = 1.0f;
        Log.e("TEST", "(Zoomer init with id = " + String.valueOf(imageId) + ") image ratio = " + String.valueOf((float) overrideWidth / (float) overrideHeight));
    }

    /**
     * applies pinch transform to image
     *
     * @param ts to process scaling calculations from
     * @param pp pinch center
     * @param np new touch point
     */
    public void applyPinchTransform(TouchState ts, Vec2 pp, Vec2 np) {
        // Scale is this finger's distance from the pinch center now over its distance at the
        // previous event; a previous distance of 0 divides by zero.
        float newDist = np.distanceTo(pp);
        float pa_dist = ts.pointA.distanceTo(pp);
        float scale = newDist / pa_dist;

        applyScale(scale);

        // pointB keeps this step's movement and pointA the newest point, so each event is measured
        // against the last one.
        ts.pointB.copyFrom(np.difference(ts.pointA));
        ts.pointA.copyFrom(np);
    }

    /**
     * move the image regardless of zoom level
     *
     * @param delta
     */
    public void panBy(Vec2 delta) {
        // The region moves opposite to the drag, and the int casts drop fractions of a pixel.
        visibleRect.offset(-(int) delta.x, -(int) delta.y);
    }

    /**
     * general touch handling to trigger zoom events interpolated over image pan
     *
     * @param ev  a motion event
     * @param spec an ImageBounds object
     * @return true if the event was handled
     */
    public boolean handleTouch(MotionEvent ev, ImageBounds spec) {
        boolean consumed = false;
        int numTouches = ev.getPointerCount();
        int pid = ev.getActionIndex();


        // Two or more fingers always disable pager swipe.
        if (PagerActivity.pager != null)
            if (numTouches >= 2) {
                CustomViewPager.swipeable = false;
                view.invalidate();
            }

        // The gesture detector sees every event first, so double taps are caught alongside the
        // handling below. An init method must have run, or gestureDetector is null.
        gestureDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                multiTouch = false;
                pointers[0].activeIndex = pid;
                pointers[0].isTracking = true;
                pointers[0].upTime = System.currentTimeMillis();
                // The pinch center starts at the first finger and is averaged with the second on
                // POINTER_DOWN.
                pinchCenter.set(ev.getX(pid), ev.getY(pid));
                pointers[0].pointA.set(ev.getX(pid), ev.getY(pid));
                consumed = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                for (int i = 0; i < pointers.length; i++) {
                    if (!pointers[i].isTracking) {
                        if (pid == 0)
                            pointers[1 - i].activeIndex = 1;
                        pointers[i].activeIndex = pid;
                        pointers[i].isTracking = true;
                        pointers[i].upTime = System.currentTimeMillis();
                        pointers[i].pointA.set(ev.getX(pid), ev.getY(pid));
                        // Jumping i past the end stops at the first free slot.
                        i = pointers.length;
                    }
                }
                multiTouch = true;
                pinchCenter.translate(ev.getX(pid), ev.getY(pid));
                pinchCenter.divideBy(2);
                consumed = true;
                break;

            // Last finger lifted, so both slots reset. After a pinch, pager swipe returns only if
            // the image ended unzoomed.
            case MotionEvent.ACTION_UP:
                if (pointers[0].isTracking) {
                    pointers[0].reset();
                }
                if (pointers[1].isTracking) {
                    pointers[1].reset();
                }
                if (multiTouch) {
                    if (!zoomedIn) {
                        if (PagerActivity.pager != null) {
                            if (!CustomViewPager.swipeable)
                                CustomViewPager.swipeable = true;
                        }
                    }
                    multiTouch = false;
                }

                view.invalidate();
                consumed = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                for (int i = 0; i < pointers.length; i++) {
                    if (pointers[i].activeIndex == pid) {
                        pointers[i].reset();
                        if (pid == 0)
                            pointers[1].activeIndex = 0;
                        i = pointers.length;
                    }
                }
                view.invalidate();
                consumed = true;
                break;

            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < pointers.length; i++) {
                    if (pointers[i].isTracking && pointers[i].isFirst) {
                        // With two or more fingers, each tracked slot applies its own pinch step,
                        // clamped by spec.
                        if (numTouches > 1) {
                            movePoint.set(ev.getX(pointers[i].activeIndex), ev.getY(pointers[i].activeIndex));
                            applyPinchTransform(pointers[i], pinchCenter, movePoint);
                            spec.clampRect(visibleRect, pointers[i].pointB);
                            view.invalidate();
                        } else {
                            movePoint.set(ev.getX(pointers[i].activeIndex), ev.getY(pointers[i].activeIndex));
                            pointers[i].pointB.copyFrom(movePoint.difference(pointers[i].pointA));
                            if (zoomedIn) {
                                // Converts the drag from view pixels to image pixels: with 250 px
                                // visible over a 500 px fitted width, a 10 px drag pans 5 px.
                                pointers[i].pointB.scaleXY(visibleRect.width() / spec.fittedWidth, visibleRect.height() / spec.fittedHeight);
                                panBy(pointers[i].pointB);
                                spec.clampRect(visibleRect, pointers[i].pointB);
                                pointers[i].pointA.copyFrom(movePoint);
                                view.invalidate();
                            } else if (!multiTouch) {
                                // upTime was stamped at touch-down, so this is how long the finger
                                // has been held. After 200 ms, an unzoomed single drag hands
                                // swiping back to the pager.
                                pointers[i].downTime = System.currentTimeMillis() - pointers[i].upTime;
                                if (pointers[i].downTime > 200) {
                                    if (PagerActivity.pager != null) {
                                        if (!CustomViewPager.swipeable) {
                                            CustomViewPager.swipeable = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // The mean of the tracked points, which is the midpoint when two fingers are
                // tracked.
                int trackedCount = 0;
                pinchCenter.set(0, 0);
                for (int ip = 0; ip < pointers.length; ip++) {
                    if (pointers[ip].isTracking && pointers[ip].isFirst) {
                        pinchCenter.add(pointers[ip].pointA);
                        trackedCount++;
                    }
                }
                if (trackedCount > 0)
                    pinchCenter.divideBy(trackedCount);
                consumed = true;
                break;
        }

        return consumed;
    }

    /**
     * reset to the original state when drawn
     */
    public void resetView() {
        // Whole image, not animating; ZoomResetTask calls this at the end of its run.
        visibleRect.left = 0;
        visibleRect.right = imageWidth;
        visibleRect.top = 0;
        visibleRect.bottom = imageHeight;
        zoomedIn = false;
        animating = false;
    }
}
