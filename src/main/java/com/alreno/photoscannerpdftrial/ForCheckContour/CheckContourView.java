/*
 * Shows the scaled bitmap with an editable four-corner contour and turns corner edits and
 * quarter-turn rotations into corners in full-image pixels. Static fields carry the detected
 * corners and the image size in from other code. The first onDraw with a bitmap calls initParams,
 * which builds the model's state and the ContourRotator. On confirm, refreshCorners, rotateBitmap
 * and cropBitmap run in that order and replace Dimensions.mainBitmap with the rotated,
 * perspective-corrected result. Touches go straight to the model.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;

public class CheckContourView extends View implements View.OnTouchListener {
    /**
     * Static, so it stays true across view instances until other code resets it; while it is true,
     * onDraw skips initParams.
     */
    public static boolean initialized = false;
    public static int imageWidth, imageHeight;
    ContourRotator rotator;
    ContourController model;
    public static Vec2[] originalCorners;
    public static Vec2[] currentCorners;

    public CheckContourView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
        model = new ContourController();
    }

    /**
     * Takes each model corner relative to the fitted image origin and compares it with the
     * matching corner of the fitted rectangle: top-left, top-right, bottom-right, bottom-left. The
     * contour counts as aligned only when all four are within 5 units.
     */
    private boolean isAligned() {
        Vec2[] contour = new Vec2[4];
        for (int i = 0; i < contour.length; i++) {
            contour[i] = model.corners[i].difference(ContourController.contourState.transform.origin);
        }

        Vec2 alignment = contour[0].subtracted(0.f, 0.f);
        if (alignment.length() > 5.f) return false;
        alignment = contour[1].subtracted(ContourController.contourState.fittedWidth, 0.f);
        if (alignment.length() > 5.f) return false;
        alignment = contour[2].subtracted(ContourController.contourState.fittedWidth, ContourController.contourState.fittedHeight);
        if (alignment.length() > 5.f) return false;
        alignment = contour[3].subtracted(0.f, ContourController.contourState.fittedHeight);
        return (!(alignment.length() > 5.f));
    }

    /**
     * currentCorners receives unscaled copies first, then originalCorners is scaled in place from
     * image pixels to view pixels. For example, a 1000x2000 image in a 500x1000 view halves both
     * coordinates. With null corners, both steps are skipped and the model is initialized with
     * null.
     */
    void initParams() {
        Log.e("TEST", "START of initPars");
        if (originalCorners != null) {
            currentCorners = new Vec2[4];
            for (int i = 0; i < currentCorners.length; i++) {
                currentCorners[i] = new Vec2(originalCorners[i]);
            }

            float wRatio = getWidth() / (float) imageWidth;
            float hRatio = getHeight() / (float) imageHeight;

            for (Vec2 V : originalCorners) {
                V.scaleXY(wRatio, hRatio);
            }
        }
        model.init(this, originalCorners);
        rotator = new ContourRotator(this, Dimensions.scaledBitmap, model);
        Log.e("TEST", "END of initPars");
    }

    /**
     * Rotate and confirm both refuse to act while this returns true.
     */
    public boolean isBusy() {
        return (rotator.isAnimating || model.isTransforming());
    }

    public void rotateLeft() {
        rotator.startRotation(true);
    }

    public void rotateRight() {
        rotator.startRotation(false);
    }

    /**
     * When the contour is not aligned, the model corners are mapped from screen space into image
     * pixels; when it is aligned, currentCorners keeps its earlier values.
     */
    public void refreshCorners() {
        if (!isAligned()) {  // contour is Aligned with image - no need to refresh corners

            if (currentCorners == null) currentCorners = new Vec2[4];

            if (rotator.rotationAngle != 0) {
                Matrix conversion = new Matrix();
                for (int i = 0; i < 4; i++) {
                    currentCorners[i] = new Vec2(model.corners[i]);
                }
                // Builds one matrix that undoes the rotation about the view center. At 90 or 270
                // degrees it also rescales for the swapped fitted width and height. It then
                // removes the screen mapper's origin and scales to image pixels.
                conversion.setTranslate(-0.5f * getWidth(), -0.5f * getHeight());
                conversion.postRotate(-rotator.rotationAngle);
                float xScale = 1, yScale = 1;
                if (rotator.rotationAngle == 90 || rotator.rotationAngle == 270) {
                    xScale = (float) model.screenMapper.fittedWidth / ContourController.contourState.fittedHeight;
                    yScale = (float) model.screenMapper.fittedHeight / ContourController.contourState.fittedWidth;
                }
                conversion.postScale(xScale, yScale);
                conversion.postTranslate(0.5f * getWidth(), 0.5f * getHeight());
                conversion.postTranslate(-model.screenMapper.transform.origin.x, -model.screenMapper.transform.origin.y);
                conversion.postScale((float) imageWidth / model.screenMapper.fittedWidth, (imageHeight) / (float) model.screenMapper.fittedHeight);
                float[] computed = new float[]{currentCorners[0].x, currentCorners[0].y, currentCorners[1].x, currentCorners[1].y, currentCorners[2].x, currentCorners[2].y, currentCorners[3].x, currentCorners[3].y};
                conversion.mapPoints(computed);
                {
                    int i = 0;
                    for (int j = 0; j < currentCorners.length; j++) {
                        currentCorners[j].set(computed[i++], computed[i++]);
                    }
                }

                // Each quarter turn shifts the corner order once, so 180 degrees gives two calls
                // and 270 gives three.
                for (int i = 0; i < rotator.rotationAngle / 90; i++)
                    ContourTransform.shiftPoints(currentCorners, false);
            } else {
                // With no rotation, only the fitted origin offset and a fitted-to-image scale
                // apply. For example, a fitted width of 500 for a 1000-pixel-wide image gives
                // xScale 2.
                float xScale = (float) imageWidth / ContourController.contourState.fittedWidth;
                float yScale = (float) imageHeight / ContourController.contourState.fittedHeight;
                for (int i = 0; i < 4; i++) {
                    currentCorners[i] = new Vec2(model.corners[i].difference(ContourController.contourState.transform.origin));
                    currentCorners[i].scaleXY(xScale, yScale);
                }
            }
        }
    }

    /**
     * Converts model.corners in place from screen space to mainBitmap pixels, so afterwards they
     * hold bitmap coordinates. It then replaces mainBitmap with the perspective-corrected bitmap
     * at the same width and height.
     */
    public void cropBitmap() {
        float wRatio = Dimensions.mainBitmap.getWidth() / (float) ContourController.contourState.fittedWidth;
        float hRatio = Dimensions.mainBitmap.getHeight() / (float) ContourController.contourState.fittedHeight;
        for (int i = 0; i < model.corners.length; i++) {
            model.corners[i].subtract(ContourController.contourState.transform.origin);
            model.corners[i].scaleXY(wRatio, hRatio);
        }
        Dimensions.mainBitmap = PerspectiveCorrector.correctPerspective(Dimensions.mainBitmap, model.corners,
                Dimensions.mainBitmap.getWidth(), Dimensions.mainBitmap.getHeight());
    }

    public void rotateBitmap() {
        // Angles of 0 and 360 leave the bitmap as it is. At 90 or 270, the bitmap that
        // createBitmap returns has its width and height swapped.
        if (rotator.rotationAngle != 0 && rotator.rotationAngle != 360) {
            Matrix rotor = new Matrix();
            rotor.setRotate(rotator.rotationAngle);
            Dimensions.mainBitmap = Bitmap.createBitmap(Dimensions.mainBitmap, 0, 0, Dimensions.mainBitmap.getWidth(), Dimensions.mainBitmap.getHeight(), rotor, false);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Initialization waits until both the model and the scaled bitmap exist and the view is
        // drawing, since initParams reads getWidth and getHeight.
        if (model != null && Dimensions.scaledBitmap != null) {
            if (!initialized) {
                initParams();
                MainScreen.galleryView.hideProgress();
                initialized = true;
            }
            model.draw(canvas, rotator);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return model.onTouchEvent(event);
    }

}
