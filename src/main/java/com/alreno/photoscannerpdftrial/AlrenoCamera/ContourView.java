/*
 * Draws overlays on top of the camera preview: an optional rotated bitmap, a tap focus square, the
 * current detected quad with a fading stroke, a list of quads, parametric lines and edge samplers.
 * Producer code hands data in through the setters, and onDraw renders it. The single contour is
 * guarded by drawLock. After initZoom creates a ScaleGestureDetector, onTouch feeds it pinch
 * gestures, and on ACTION_UP it maps the touch point to a focus area for whichever camera API is
 * in use. That area uses the legacy -1000..1000 grid or sensor active-array pixels, and a matching
 * square is shown on screen. onMeasure uses the same aspect fit as AutoFitTextureView, so the
 * overlay lines up with the preview.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.photomyne.albumscanner.R;

import georegression.struct.line.LineParametric2D_F32;

import java.util.List;

// a view that shows document contour (quad), a focus rect when user taps,
// a rotated bitmap and whatever set of lines passed to it
public class ContourView extends View implements View.OnTouchListener{
    /**
     * The preview aspect set through setAspectRatio; while either part is 0, onMeasure keeps the
     * full spec size.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;

    private Paint contourPaint = new Paint(),
            strokePaint, focusPaint, fillPaint,
            selectedPaint, edgePaint, focusRectPaint;
    /**
     * Null until setBitmapForDraw runs, and onDraw draws the bitmap only when it is set.
     */
    private Bitmap overlayBitmap = null;
    /**
     * Reused by setBitmapForDraw, which resets it to a 90-degree rotation on each call.
     */
    private Matrix rotationMatrix;

    private boolean isInitialized;
    /**
     * Set on the first ACTION_DOWN and never cleared in this class, so from then on every
     * ACTION_UP that reaches onTouch sets a focus area.
     */
    boolean isTouchDown;
    // variables used in zooming by two fingers on screen
    float pinchScale, scaleFactor, maxZoom, zoomRatio;
    int currentZoom;
    // this variable is used in FPS calculation
    private float frameRate;
    /**
     * Raw lists set by other code; onDraw casts them to List<ContourQuad>,
     * List<LineParametric2D_F32> and List<EdgeSampler>, and skips any that are null.
     */
    private List contours, lines, edgeLines;

    /**
     * Scratch corners that drawContour overwrites from the current quad on every draw;
     * setContourForDraw(Vec2[]) can replace the array itself.
     */
    private Vec2[] contourPoints = new Vec2[4];
    private boolean isFocusRectVisible = false;
    private Rect focusRect;

    /**
     * Stays null until initZoom creates it, and while it is null onTouch returns false, so neither
     * pinch zoom nor tap focus is handled.
     */
    private ScaleGestureDetector scaleDetector = null;

    /**
     * Set by CameraAlrenoActivity.openCamera through setCameraClass.
     */
    CameraAlrenoActivity cameraActivity = null;

    public ContourView(Context context) {
        this(context, null);
    }

    public ContourView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContourView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contourPaint.setStrokeWidth(6f);
        contourPaint.setColor(Color.GREEN);
        contourPaint.setAlpha(200);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.blueAndroid));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(10);

        focusPaint = new Paint();
        focusPaint.setAntiAlias(true);
        focusPaint.setColor(Color.WHITE);
        focusPaint.setAlpha(220);

        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.blueAndroid));
        fillPaint.setAlpha(100);

        selectedPaint = new Paint();
        selectedPaint.setStrokeWidth(12);
        selectedPaint.setColor(Color.BLUE);

        edgePaint = new Paint();
        edgePaint.setStrokeWidth(7);
        edgePaint.setColor(Color.YELLOW);

        focusRectPaint = new Paint();
        focusRectPaint.setColor(-287844393);
        focusRectPaint.setStyle(Paint.Style.STROKE);
        focusRectPaint.setStrokeWidth(2);

        isFocusRectVisible = false;
        contourPoints[0] = new Vec2();
        contourPoints[1] = new Vec2();
        contourPoints[2] = new Vec2();
        contourPoints[3] = new Vec2();

        // The view is its own touch listener, so taps on the overlay reach onTouch.
        setOnTouchListener(this);
        rotationMatrix = new Matrix();
        isInitialized = true;
    }

    /* METHOD CALLS FROM OTHER CLASSES */
    public void setContourForDraw(ContourQuad contour) {
        // The lock is shared with onDraw, so the contour and the paint alphas change as a unit
        // between two draws.
        synchronized (drawLock) {
            // A null contour is ignored, and the previous quad stays on screen; clearContour is
            // the way to remove it.
            if (contour == null)
                return;
            this.contour = contour;
            // Restoring the alphas restarts the fade that drawContour applies on each frame;
            // lastContourTime restarts the delay before fillPaint starts fading.
            selectedPaint.setAlpha(255);
            strokePaint.setAlpha(255);
            fillPaint.setAlpha(100);
            lastContourTime = System.currentTimeMillis();
        }
    }
    public void setContourForDraw(Vec2[] contour) {
        synchronized (drawLock) {
            // The caller's array is kept by reference, so drawContour's copyFrom calls later write
            // the current quad's corners into that same array.
            this.contourPoints = contour;
            strokePaint.setAlpha(255);
            fillPaint.setAlpha(100);
            lastContourTime = System.currentTimeMillis();
        }
    }
    public void clearContour() {
        // Unlike the setters, this runs without drawLock and calls invalidate so the quad
        // disappears on the next draw.
        contour = null;
        invalidate();
    }

    public void setLinesForDraw(List lines) {
        // None of these setters call invalidate; the new data appears at the next redraw.
        this.lines = lines;
    }
    public void updateFps() {
        // Each call adds the instant rate, e.g. 40 ms between frames adds 25. frameRate stays 0
        // until the counter first reaches zero.
        fpsAccumulator += 1000f / (System.currentTimeMillis() - lastFrameTime);
        // If two calls fall in the same millisecond, the line above adds 1000f/0, which is
        // Infinity for float division.
        lastFrameTime = System.currentTimeMillis();
        fpsFrameCounter--;
        if (fpsFrameCounter <= 0) {
            fpsFrameCounter = 12;
            // Average of 12 instant rates: twelve frames at 40 ms give 12*25/12 = 25. The first
            // call uses lastFrameTime 0, so its term is close to 0.
            frameRate = fpsAccumulator / 12;
            Log.e("FPS = ", String.valueOf(frameRate));
            fpsAccumulator = 0;
        }
    }
    public void setColorFocusRect(int color) {
        focusRectPaint.setColor(color);
    }
    /**
     * Only stores the values; resetFocusRect and onTouch call invalidate afterwards.
     */
    public void setFocusRect(boolean isFocusRectVisible, Rect focusRect) {
        this.isFocusRectVisible = isFocusRectVisible;
        this.focusRect = focusRect;
    }
    public void resetFocusRect() {
        setColorFocusRect(Color.WHITE);
        // An empty rect with visibility false hides the focus square, and white is restored for
        // the next tap.
        setFocusRect(false, new Rect(0,0,0,0));
        invalidate();
    }

    public void setBitmapForDraw(Bitmap bmp) {
        // Each bitmap is turned 90 degrees before it is drawn.
        rotationMatrix.setRotate(90f);
        overlayBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), rotationMatrix, false);
        // The target rect spans the view's full width, with height in the rotated bitmap's
        // proportions. A 640x480 bitmap becomes 480x640, and a 1080 px wide view gives
        // 1080*640/480 = 1440. Before layout, getWidth() is 0 and the rect is empty.
        drawRect.set(0, 0, getWidth(), getWidth() * overlayBitmap.getHeight()
                / overlayBitmap.getWidth());
    }

    public void setContoursFotDraw(List contours) {
        this.contours = contours;
    }
    public void setLinesEdgesForDraw(List edgeLines) {
        this.edgeLines = edgeLines;
    }

    public void setCameraClass(CameraAlrenoActivity cameraActivity) {
        this.cameraActivity = cameraActivity;
    }

    // sets the preview aspect used in onMeasure
    public void setAspectRatio(int width, int height) {
        // Works like AutoFitTextureView.setAspectRatio, so both views are given the same ratio by
        // openCamera.
        if (width < 0 || height < 0)
            throw new IllegalArgumentException("Size cannot be negative.");
        previewWidth = width;
        previewHeight = height;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order sets the stacking: bitmap first, then the focus square, the contour, the quad
        // list, the lines and the edge samplers last, on top.
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, null, drawRect, null);
        }
        if (isFocusRectVisible) {
            canvas.drawRect(focusRect.left, focusRect.top, focusRect.right,
                    focusRect.bottom, focusRectPaint);
        }
        // The contour reference and its paints are read under the same lock the setters use.
        synchronized (drawLock) {
            drawContour(canvas, contour);
        }
        if (contours != null) {
            List<ContourQuad> cs = contours;
            for (ContourQuad c : cs) {
                // Quads marked fixed are skipped, and checked quads use selectedPaint, which
                // drawContour also fades.
                if (!c.fixed) {
                    canvas.drawLine(c.cornerE.x, c.cornerE.y, c.cornerF.x, c.cornerF.y,
                            c.checked ? selectedPaint: strokePaint);
                    canvas.drawLine(c.cornerF.x, c.cornerF.y, c.cornerG.x, c.cornerG.y,
                            c.checked ? selectedPaint: strokePaint);
                    canvas.drawLine(c.cornerG.x, c.cornerG.y, c.cornerH.x, c.cornerH.y,
                            c.checked ? selectedPaint: strokePaint);
                    canvas.drawLine(c.cornerH.x, c.cornerH.y, c.cornerE.x, c.cornerE.y,
                            c.checked ? selectedPaint: strokePaint);
                }
            }
        }
        if (lines != null) {
            for (LineParametric2D_F32 line : (List<LineParametric2D_F32>) lines) {
                // The parametric line is drawn as the segment between parameters -1000 and +1000
                // along its direction, so its on-screen length grows with the direction vector's
                // size.
                canvas.drawLine(line.getPointOnLine(-1000).x, line.getPointOnLine(-1000).y,
                        line.getPointOnLine(1000).x, line.getPointOnLine(1000).y, contourPaint);
            }
        }
        if (edgeLines != null) {
            for (EdgeSampler e : (List<EdgeSampler>) edgeLines) {
                e.draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == previewWidth || 0 == previewHeight) {
            setMeasuredDimension(width, height);
        }
        else {
            // Same fit as AutoFitTextureView: take the full width if the aspect-correct height
            // fits, otherwise the full height.
            if (width < height * previewWidth / previewHeight) {
                setMeasuredDimension(width, width * previewHeight / previewWidth);
            } else {
                setMeasuredDimension(height * previewWidth / previewHeight, height);
            }
        }
    }

    public long lastContourTime;
    private void drawContour(Canvas canvas, ContourQuad contour) {
        if(contour != null) {
            // The four corners are copied into contourPoints and traced E, F, G, H as one closed
            // path that is reset and rebuilt on every draw.
            contourPoints[0].copyFrom(contour.cornerE);
            contourPoints[1].copyFrom(contour.cornerF);
            contourPoints[2].copyFrom(contour.cornerG);
            contourPoints[3].copyFrom(contour.cornerH);
            contourPath.reset();
            contourPath.moveTo(contourPoints[0].x, contourPoints[0].y);
            contourPath.lineTo(contourPoints[1].x, contourPoints[1].y);
            contourPath.lineTo(contourPoints[2].x, contourPoints[2].y);
            contourPath.lineTo(contourPoints[3].x, contourPoints[3].y);
            contourPath.close();
            canvas.drawPath(contourPath, strokePaint);
            // Each draw lowers the stroke alpha by 15 until it reaches 0: from 255 that takes 17
            // draws without a new contour.
            if(strokePaint.getAlpha()>15) {
                strokePaint.setAlpha( strokePaint.getAlpha()-15 );
            }else{
                strokePaint.setAlpha(0);
            }
            // Fill fades only after 5 frame times since the last contour: at 25 fps that is 0.2 s.
            // While frameRate is still 0, 5/frameRate is Infinity, so the fill never fades.
            if( 0.001f*(System.currentTimeMillis()-lastContourTime) > 5/frameRate ) {
                if(fillPaint.getAlpha()>15) {
                    fillPaint.setAlpha( fillPaint.getAlpha()-15 );
                }else{
                    fillPaint.setAlpha(0);
                }
            }
            if(selectedPaint.getAlpha()>15) {
                selectedPaint.setAlpha( selectedPaint.getAlpha()-15 );
            }else{
                selectedPaint.setAlpha(0);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a detector the event is not consumed, so other listeners can still receive it.
        if(scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
            // getAction() is compared as a whole, so ACTION_UP here means the last pointer lifted;
            // a pinch ending in ACTION_UP also sets focus.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                isTouchDown = true;
            } else if(event.getAction() == MotionEvent.ACTION_UP && isTouchDown) {
                Rect rect;
                // if we have new API, we create a metering rect params for this region
                // we will set a focus area to this area, cropping it
                if(MainScreen.useNewApiCamera) {
                    // Which API is used is chosen by MainScreen.useNewApiCamera, the same flag
                    // initZoom reads.
                    rect = createNativeFocusRect(event.getX(), event.getY());
                    NewApiAlrenoCameraActivity.setFocusArea(rect);
                } else {
                    rect = createMeteringRect(event.getX(), event.getY());
                    CameraHelper.focusOnRect(rect);
                }
                // The on-screen square is computed separately in view pixels, so it stays inside
                // the view even when the camera area was shifted.
                setFocusRect(true, createFocusRect(event.getX(), event.getY()));
                invalidate();
            }
            return true;
        } else {
            return false;
        }
    }

    Rect drawRect = new Rect();
    Object drawLock = new Object();
    private Path contourPath = new Path();
    private ContourQuad contour;
    int fpsFrameCounter = 12;
    float fpsAccumulator = 0;
    private long lastFrameTime = 0;
    private float scaleStep = 0.1f, scaleOffset = 0;

    // creates a usual metering rect for old api camera
    private Rect createMeteringRect(float x, float y) {
        // The side is 1/7 of the view width, scaled into the legacy camera's -1000..1000 area grid
        // with the view centre as 0,0.
        float size = getWidth() / 7.0f;
        float scaleW = (float) 2000/getWidth();
        float scaleH = (float) 2000/getHeight();
        Vec2 center = new Vec2(getWidth()*0.5f, getHeight()*0.5f);
        float nx = scaleW*(x - center.x);
        float ny = scaleH*(y - center.y);
        // The side is scaled by the width factor only, so the result is square in camera units.
        float nw = size*scaleW;
        int x_m = (int)(nx - nw/2f);
        int y_m = (int)(ny - nw/2f);
        Rect focusArea = new Rect(x_m, y_m, x_m + (int)nw, y_m + (int)nw);
        // Example: a 1080x1920 view tapped at (10,960) gives nx = -981.5 and side 285, hence left
        // -1124 and right -839. The offset 1124-1000+5 = 129 moves it to -995..-710, 5 units
        // inside the grid. The other three checks work the same way on their edges.
        if (focusArea.left < -1000) {
            int offset = Math.abs(focusArea.left) - 1000 + 5;
            focusArea.set(focusArea.left + offset, focusArea.top, focusArea.right + offset,
                    focusArea.bottom);
        }
        if (focusArea.right > 1000) {
            int offset = Math.abs(focusArea.right) - 1000 + 5;
            focusArea.set(focusArea.left - offset, focusArea.top, focusArea.right - offset,
                    focusArea.bottom);
        }
        if (focusArea.top < -1000) {
            int offset = Math.abs(focusArea.top) - 1000 + 5;
            focusArea.set(focusArea.left, focusArea.top + offset, focusArea.right,
                    focusArea.bottom + offset);
        }
        if (focusArea.bottom > 1000) {
            int offset = Math.abs(focusArea.bottom) - 1000 + 5;
            focusArea.set(focusArea.left, focusArea.top - offset, focusArea.right,
                    focusArea.bottom - offset);
        }
        return focusArea;
    }

    // creates a metering rect for new api camera
    @SuppressLint("NewApi")
    private Rect createNativeFocusRect(float x, float y) {
        // The tap is mapped linearly into the current crop region, which is in sensor active-array
        // pixels, and the view's top-left maps to the region's top-left.
        float size = getWidth() / 7.0f;
        Rect cropRegion = NewApiAlrenoCameraActivity.cropRegion;
        float scaleW = (float) cropRegion.width()/getWidth();
        float scaleH = (float) cropRegion.height()/getHeight();
        Rect activeArraySize = NewApiAlrenoCameraActivity.cameraCharacteristics
                .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        float scaleW2 = (float) activeArraySize.width()/cropRegion.width();
        float scaleH2 = (float) activeArraySize.height()/cropRegion.height();
        float nx= x*scaleW+ (float) cropRegion.left;
        float ny= y*scaleH+ (float) cropRegion.top;
        // scaleW*scaleW2 reduces to activeWidth/viewWidth, so the square's size does not change
        // with zoom: a 1080 px view and a 4000 px array give 154.3*4000/1080, about 571.
        float nw = size*scaleW*scaleW2;
        int x_m = (int)(nx - nw/2f);
        int y_m = (int)(ny - nw/2f);
        Rect focusArea = new Rect(x_m, y_m, x_m + (int)nw, y_m + (int)nw);
        // Each edge that falls outside 0..array width or height is moved back inside with a 5 px
        // margin, using the same scheme as the legacy rect.
        if (focusArea.left < 0) {
            int offset = Math.abs(focusArea.left) + 5;
            focusArea.set(focusArea.left + offset, focusArea.top, focusArea.right + offset,
                    focusArea.bottom);
        }
        if (focusArea.right > activeArraySize.width()) {
            int offset = Math.abs(focusArea.right) - activeArraySize.width() + 5;
            focusArea.set(focusArea.left - offset, focusArea.top, focusArea.right - offset,
                    focusArea.bottom);
        }
        if (focusArea.top < 0) {
            int offset = Math.abs(focusArea.top) + 5;
            focusArea.set(focusArea.left, focusArea.top + offset, focusArea.right,
                    focusArea.bottom + offset);
        }
        if (focusArea.bottom > activeArraySize.height()) {
            int offset = Math.abs(focusArea.bottom) - activeArraySize.height() + 5;
            focusArea.set(focusArea.left, focusArea.top - offset, focusArea.right,
                    focusArea.bottom - offset);
        }
        return focusArea;
    }

    // rect that we will see as a white work area of camera
    private Rect createFocusRect(float x, float y) {
        // Example: a 1080 px wide view tapped at (20,500) gives a 154 px square from -57 to 97. It
        // is shifted by 62 to 5..159, keeping a 5 px margin from the edge.
        float size = getWidth() / 7.0f;
        Rect focusRect = new Rect((int)(x - size*0.5f), (int)(y - size*0.5f),
                (int)(x + size*0.5f), (int)(y + size*0.5f));
        if (focusRect.left < 0) {
            int offset = Math.abs(focusRect.left) + 5;
            focusRect.set(focusRect.left + offset, focusRect.top, focusRect.right + offset,
                    focusRect.bottom);
        }
        if (focusRect.right > getWidth()) {
            int offset = Math.abs(focusRect.right) - getWidth() + 5;
            focusRect.set(focusRect.left - offset, focusRect.top, focusRect.right - offset,
                    focusRect.bottom);
        }
        if (focusRect.top < 0) {
            int offset = Math.abs(focusRect.top) + 5;
            focusRect.set(focusRect.left, focusRect.top + offset, focusRect.right,
                    focusRect.bottom + offset);
        }
        if (focusRect.bottom > getHeight()) {
            int offset = Math.abs(focusRect.bottom) - getHeight() + 5;
            focusRect.set(focusRect.left, focusRect.top - offset, focusRect.right,
                    focusRect.bottom - offset);
        }
        return focusRect;
    }

    /**
     * Must run after the camera is configured: the legacy path reads
     * CameraAlrenoActivity.cameraParameters, and the new path reads
     * NewApiAlrenoCameraActivity.cameraCharacteristics.
     */
    public void initZoom() {
        if(MainScreen.useNewApiCamera) {
            initNewApiZoom();
        } else {
            initLegacyZoom();
        }
    }

    @SuppressLint("NewApi")
    private void initNewApiZoom() {
         maxZoom = NewApiAlrenoCameraActivity
                 .cameraCharacteristics
                 .get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        // The crop region is reset to the full active array, so zoom starts from no crop, matching
        // scaleFactor 1.
        NewApiAlrenoCameraActivity.cropRegion = NewApiAlrenoCameraActivity.cameraCharacteristics
                .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        scaleFactor = 1f;
        // A new detector is built on every call here, while the legacy path keeps an existing one.
        scaleDetector = new ScaleGestureDetector(getContext(), new ContourPinchZoomListener(this));
    }

    private void initLegacyZoom() {
        // If the camera reports no zoom support, scaleDetector stays null, which also turns off
        // tap-to-focus in onTouch.
        if(CameraAlrenoActivity.cameraParameters.isZoomSupported() && scaleDetector == null) {
            maxZoom = CameraAlrenoActivity.cameraParameters.getMaxZoom();
            scaleDetector = new ScaleGestureDetector(getContext(), new CameraPinchZoomListener(this));
        }
    }
}
