/*
 * Owns the static matrix that draws the bitmap fitted and centered in the view, and rotates it by
 * quarter turns on a worker thread. The constructors set the fit scale and offset; startRotation
 * flags the animation, notifies the contour and starts RotationRunnable, which rewrites the matrix
 * and posts redraws through InvalidateHandler.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;

import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorView;

public class ContourRotator {
    View view;
    Bitmap bitmap;
    ContourController contour;

    /**
     * Static, read by ContourController.draw and rewritten by RotationRunnable, both of which lock
     * on it.
     */
    public static Matrix sharedMatrix = new Matrix();
    Matrix rotateMatrix = new Matrix();

    boolean rotateClockwise;
    public volatile boolean isAnimating;

    Handler handler;
    public int bitmapWidth;
    public int bitmapHeight;
    boolean notifyContour;
    public int rotationAngle;
    boolean fitWidth;

    public ContourRotator(View view, Bitmap bitmap, ContourController contour) {
        this.view = view;
        this.bitmap = bitmap;
        this.contour = contour;
        this.handler = new InvalidateHandler(this);
        this.notifyContour = true;

        initMatrix(ContourController.contourState);
    }
    /**
     * Without a contour, notifyContour is false, so no ContourController calls are made.
     */
    public ContourRotator(PhotoEditorView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
        this.handler = new InvalidateHandler(this);
        this.notifyContour = false;

        initMatrix(PhotoEditorView.photoContour);
    }

    final float fitScale (int _bitmapWidth, int _bitmapHeight)
    {
        // Compares aspect ratios: a 4000x3000 bitmap in a 1080x1920 view fits by width, giving
        // 1080/4000 = 0.27. Also stores fitWidth.
        fitWidth = ((float)_bitmapWidth / (float)_bitmapHeight > (float)view.getWidth() / (float)view.getHeight());
        return (fitWidth ? (float)view.getWidth() / (float)_bitmapWidth : (float)view.getHeight()/ (float)_bitmapHeight);
    }

    private void initMatrix(ImageBounds imageBounds) {
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        float scale = fitScale(bitmapWidth, bitmapHeight);
        sharedMatrix.setScale(scale, scale);
        sharedMatrix.postTranslate(imageBounds.transform.offset.x, imageBounds.transform.offset.y);
        rotationAngle = 0;
    }

    public void startRotation(boolean rotateClockwise){
        // Volatile so other threads see the flag the worker clears at the end.
        this.isAnimating = true;
        this.rotateClockwise = rotateClockwise;
        if (this.notifyContour) contour.onSizeChanged(this.bitmapWidth, this.bitmapHeight);
        Thread rotationThread = new Thread(new RotationRunnable(this));
        rotationThread.start();
    }
}
