/*
 * Draws the image and routes touches. With no tool set, it shows the scaled bitmap fitted to the
 * shared photoContour, through the shared ImageZoomer when zoomed in, and passes touches to that
 * zoomer. With a tool set, drawing and touches go wholly to the tool. The static instance lets
 * tasks and tools redraw it.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForCheckContour.CallerScreen;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageBounds;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

public class PhotoEditorView extends View implements View.OnTouchListener {

    /**
     * Points at the most recently constructed view.
     */
    public static PhotoEditorView instance;

    public Regime currentTool = null;
    public static ImageBounds photoContour = new ImageBounds();
    public static ImageZoomer contourChecker = new ImageZoomer();

    /**
     * False means the contour must be refitted before the next draw without a tool; exitTool
     * clears it.
     */
    public boolean contourReady = false;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = this;
        setOnTouchListener(this);
    }


    void updateContour() {
        // Uses the view's width and height, which are 0 before layout; calling it lazily from
        // onDraw ensures the view has its real size.
        PhotoEditorView.photoContour.setImageSize(getWidth(), getHeight(), Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight()); //to fit new dimensions of the image

        PhotoEditorView.contourChecker.initViewWithCaller(this, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), PhotoEditorView.photoContour, CallerScreen.PHOTO_EDITOR_VIEW);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the scaled bitmap exists.
        if(photoContour!=null && contourChecker!=null && Dimensions.scaledBitmap!=null) {
            if (currentTool != null) currentTool.draw(canvas);
            else {
                if (!contourReady) {
                    updateContour();
                    contourReady = true;
                }
                if (contourChecker.zoomedIn)
                    contourChecker.drawOverview(Dimensions.scaledBitmap, canvas, PhotoEditorView.photoContour.fullRect, PhotoEditorView.photoContour.insetRect);
                else canvas.drawBitmap(Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, null);
            }
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the result of the tool or the zoomer; false on ACTION_DOWN stops the rest of
        // that gesture reaching this listener.
        return (currentTool != null) ?
                currentTool.onTouchEvent(event) :
                contourChecker.handleTouch(event, photoContour);
    }

    public void setDrawableAndTouchRegime(Regime tool){ //switch touch listener for the tool/or for corner navigation
        currentTool = tool;
    }

}
