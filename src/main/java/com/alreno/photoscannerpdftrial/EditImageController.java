package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

/**
 * The image of the edit screen (EditModeView.editView): draws the selected photo or the page
 * being edited, fitted to the view, and keeps the state of the edits applied to it.
 */
public class EditImageController extends View {

    /** The selected photo, decoded by BitmapDecodeTask. */
    public Bitmap bitmap;

    public EditImageMode mode = EditImageMode.ORIGINAL;
    public boolean edited = false;
    public boolean eraseApplied = false;
    public boolean enhanceApplied = false;
    public boolean bwApplied = false;
    public boolean colorApplied = false;
    public boolean regionSelection = false;
    public boolean ocrRunning = false;

    private final Rect drawRect = new Rect();

    public EditImageController(Context context) {
        super(context);
    }

    public EditImageController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** BitmapDecodeTask: the selected photo, at a quarter size, is shown while the page loads. */
    public void onBitmapDecoded() {
        if (bitmap == null)
            return;
        Dimensions.previewImage.setImageBitmap(bitmap);
        Dimensions.previewImage.setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Shows Dimensions.mainBitmap again: it is fitted to the screen (previewScale), put in the preview
     * under the canvas, and the canvas lays its handles out on it.
     */
    public void refreshImage() {
        mode = (edited || eraseApplied || enhanceApplied || bwApplied || colorApplied) && Dimensions.editedBitmap != null
                ? EditImageMode.EDITED : EditImageMode.ORIGINAL;
        Bitmap shown = mode.isOriginal ? Dimensions.mainBitmap : Dimensions.editedBitmap;
        if (shown != null) {
            Dimensions.updateScaleFactors(true, shown);
            Dimensions.setPreviewImage(shown, MainScreen.previewScale);
            Dimensions.previewImage.setVisibility(View.VISIBLE);
        }
        if (EditModeView.editCanvas != null)
            EditModeView.editCanvas.invalidate();
        invalidate();
    }

    /** Drops the edit state and shows the page as loaded. */
    public void resetTransform() {
        eraseApplied = false;
        enhanceApplied = false;
        bwApplied = false;
        colorApplied = false;
        regionSelection = false;
        mode = EditImageMode.ORIGINAL;
        // Also called off the UI thread (ButtonsUpdateTask).
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap shown = mode.isOriginal ? Dimensions.mainBitmap : Dimensions.editedBitmap;
        if (shown == null)
            return;
        GalleryView.fitRect(getWidth(), getHeight(), shown.getWidth(), shown.getHeight(), false, drawRect);
        canvas.drawBitmap(shown, null, drawRect, null);
    }
}
