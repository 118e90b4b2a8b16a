/*
 * Draws one slider page: either its own pageBitmap or the shared high-quality
 * Dimensions.scaledBitmap, fitted into the contour bounds, with an optional OCR overlay on top.
 * The fit is computed lazily on the first draw after contourComputed is cleared. ImageZoomer
 * handles zooming and touch through the shared ImageBounds. loadHqBitmap waits for any running
 * animation, then switches to the high-quality bitmap and reinitializes the fit for its size.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.alreno.photoscannerpdftrial.ForCheckContour.CallerScreen;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageBounds;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForShareView.OcrManager;

import java.util.concurrent.TimeUnit;

public class PagerView extends View{
    public Bitmap pageBitmap;
    /**
     * Volatile because it can be set from a thread other than the UI thread; true selects
     * Dimensions.scaledBitmap, false selects pageBitmap.
     */
    public volatile boolean useHqBitmap;
    public ImageBounds contour = new ImageBounds();
    /**
     * contourComputed false means the next onDraw refits the bounds; showOcr turns the OCR overlay
     * on.
     */
    public boolean contourComputed, showOcr;
    public ProgressBar progressBar;

    ImageZoomer contourRenderer = new ImageZoomer();

    /**
     * Semi-transparent fill (alpha 120 of 255) in the app's blue, with a 3 px black outline, used
     * for OCR regions.
     */
    private Paint fillPaint = new Paint();
    private Paint strokePaint;

    public PagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Dimensions.blueColor);
        fillPaint.setAntiAlias(true);
        fillPaint.setAlpha(120);
        strokePaint = new Paint();
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
    }

    public void useOriginalBitmap(){
        useHqBitmap = false;
    }

    private OcrManager ocrManager;
    public void setOCRmanagerReference(OcrManager val){
        ocrManager = val;
    }

    PagerListener hqLoadListener;
    public void setOnFinishLoadHQbmpListener(PagerListener val){
        hqLoadListener = val;
    }

    /**
     * Requires setOCRmanagerReference to have been called first. Region coordinates are mapped
     * from the mainBitmap size to the fitted size and the transform origin of the contour.
     */
    void drawOcrOverlay(Canvas canvas){
        if(showOcr && contourComputed) {
            Log.e("TEST","OCRdraw in ShareView");
            ocrManager.ocrEngine.drawOcrRegions(contour.fittedWidth, contour.fittedHeight, Dimensions.mainBitmap.getWidth(), Dimensions.mainBitmap.getHeight(), contour.transform.origin, canvas, fillPaint, strokePaint);
        }
    }

    public boolean onTouchContour(MotionEvent event){
        return contourRenderer.handleTouch(event, contour);
    }

    /**
     * Blocks the calling thread, polling every 100 ms until the renderer stops animating. An
     * interrupt is only logged, and the loop keeps waiting.
     */
    public void loadHqBitmap(){
        // wait until the renderer finishes its current animation
        while(contourRenderer.animating)
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        useHqBitmap=true;
        // Bounds and renderer are reset from the current view size and the scaled bitmap size, so
        // the high-quality image gets its own fit before the redraw.
        contour.setImageSize(getWidth(),getHeight(),Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight());
        contourRenderer.initView(this,Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), contour);
        invalidate();
    }

    void computeContour(){
        // Same bitmap choice as onDraw, so the fit matches what is drawn; initViewWithCaller tags
        // the renderer as used from the pager screen.
        Bitmap bmp = useHqBitmap ? Dimensions.scaledBitmap : pageBitmap;
        contour.setImageSize(getWidth(),getHeight(),bmp.getWidth(), bmp.getHeight());
        contourRenderer.initViewWithCaller(this,bmp.getWidth(), bmp.getHeight(), contour, CallerScreen.PAGER);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // If the selected bitmap is null, nothing is drawn, not even the overlay.
        Bitmap bmp = useHqBitmap ? Dimensions.scaledBitmap : pageBitmap;

        if(contour!=null && contourRenderer!=null && bmp!=null) {
            // Fitting is done here rather than in the constructor because the view's width and
            // height are only known after layout; the flag keeps it to once per reset.
            if (!contourComputed) {
                computeContour();
                contourComputed = true;
            }

            // When zoomed in, the renderer draws using both the full and the inset rectangles;
            // otherwise the whole bitmap is scaled into insetRect.
            if (contourRenderer.zoomedIn)
                contourRenderer.drawOverview(bmp, canvas, contour.fullRect, contour.insetRect);
            else
                canvas.drawBitmap(bmp, null, contour.insetRect, null);

            drawOcrOverlay(canvas);
        }
    }

    /**
     * Passes this page's id to the renderer.
     */
    public void setID(int val){
        contourRenderer.imageId = val;
    }
}
