/*
 * Regime handler that shows a rotatable contour of the photo with reject and accept buttons.
 * activate rotates the main bitmap in a BitmapRotateTask. The first draw after construction or
 * deactivate builds a ContourRotator over Dimensions.scaledBitmap, and each draw paints that
 * bitmap through ContourRotator.sharedMatrix. The button listeners call rejectContour or
 * acceptContour, which start the rotator with false or true. deactivate shows the button layout
 * and reset hides it.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alreno.photoscannerpdftrial.ForCheckContour.ContourRotator;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

public class ContourControls implements RegimeHandler {
    private boolean initialized;
    private RelativeLayout layout;
    private RelativeLayout acceptButton;
    private RelativeLayout rejectButton;
    ContourRotator contour;
    ApplyListener listener;

    public ContourControls(RelativeLayout layout) {
        bindLayout(layout);
        initialized = false;
    }

    //region Initialization
    private void bindLayout(RelativeLayout layout) {
        this.layout = layout;
        // The layout's first child must be a LinearLayout holding the reject button at index 0 and
        // the accept button at 1; any other shape fails the casts.
        rejectButton = (RelativeLayout) ((LinearLayout) layout.getChildAt(0)).getChildAt(0);
        acceptButton = (RelativeLayout) ((LinearLayout) layout.getChildAt(0)).getChildAt(1);
        acceptButton.setOnTouchListener(new AcceptTouchListener(this));
        rejectButton.setOnTouchListener(new RejectTouchListener(this));
    }
    //endregion

    //region Methods
    final void acceptContour() {
        contour.startRotation(true);
    }

    final void rejectContour() {
        contour.startRotation(false);
    }

    private void createContour() {
        contour = new ContourRotator(PhotoEditorView.instance, Dimensions.scaledBitmap);
    }
    //endregion

    //region RegimeHandler
    @Override
    public void activate() {
        new BitmapRotateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deactivate() {
        initialized = false;
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!initialized) {
            createContour();
            initialized = true;
        }

        // Holding the matrix's lock keeps any code that also synchronizes on it from changing the
        // matrix mid-draw.
        synchronized (ContourRotator.sharedMatrix) {
            canvas.drawBitmap(Dimensions.scaledBitmap, ContourRotator.sharedMatrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches and keys are never consumed here; the buttons take input through their own
        // listeners.
        boolean result = false;
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        return result;
    }

    @Override
    public void reset() {
        layout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setResultListener(ApplyListener listener) {
        this.listener = listener;
    }
    //endregion
}
