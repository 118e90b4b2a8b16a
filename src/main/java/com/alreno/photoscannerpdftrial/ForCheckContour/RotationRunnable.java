/*
 * Runs one animated quarter turn of ContourRotator's matrix off the UI thread, stepping angle and
 * scale and posting a redraw after each step. With a contour attached, the same step is applied to
 * its corners through applyMatrix. The final state is rebuilt from exact values, the stored angle
 * and bitmap size are updated, and the contour learns the new size before isAnimating is cleared.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

import java.util.concurrent.TimeUnit;

class RotationRunnable implements Runnable{
    final ContourRotator owner;
    RotationRunnable(ContourRotator owner){this.owner = owner;}

    @Override
    public void run() {
        // Locking the bitmap makes a second rotation wait until this one ends.
        synchronized (owner.bitmap) {
            long totalRotationTime = 150;
            long rotationDelta = 1;
            long startTimeMsec = 0;
            float totalRotation;
            // 150 ms in 1 ms steps gives 150 steps of 0.6 degrees, negated for a counterclockwise
            // turn.
            float numSteps = (totalRotationTime / rotationDelta);
            float theta = 90f / numSteps;
            theta *= (owner.rotateClockwise ? 1 : -1);
            float beginRotationAngle = owner.rotationAngle;
            boolean fitWidthAngle = (owner.rotationAngle == 0 || owner.rotationAngle == 180);
            float startScale, endScale;
            // The start scale fits the current width and height, the end scale fits them swapped,
            // as a quarter turn exchanges them.
            if (fitWidthAngle) {
                startScale = owner.fitScale(owner.bitmapWidth, owner.bitmapHeight);
                endScale = owner.fitScale(owner.bitmapHeight, owner.bitmapWidth);
            } else {
                startScale = owner.fitScale(owner.bitmapWidth, owner.bitmapHeight);
                endScale = owner.fitScale(owner.bitmapHeight, owner.bitmapWidth);
            }
            // Scale moves linearly from one fit to the other.
            float scaleDelta = (endScale - startScale) / numSteps;
            totalRotation = 0f;
            float newScale = startScale;
            while (startTimeMsec < totalRotationTime) {
                try {
                    TimeUnit.MILLISECONDS.sleep(rotationDelta);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                beginRotationAngle += theta;
                totalRotation += theta;
                newScale += scaleDelta;
                synchronized (ContourRotator.sharedMatrix) {
                    owner.sharedMatrix.reset();
                    // Center the bitmap at the origin, scale, rotate by the running angle, then
                    // move to the view center.
                    owner.sharedMatrix.setTranslate(-0.5f * owner.bitmap.getWidth(), -0.5f * owner.bitmap.getHeight());
                    owner.sharedMatrix.postScale(newScale, newScale);
                    owner.sharedMatrix.postRotate(beginRotationAngle);
                    owner.sharedMatrix.postTranslate(0.5f * owner.view.getWidth(), 0.5f * owner.view.getHeight());
                    if (owner.notifyContour){
                        // rotateMatrix turns by totalRotation, the angle gained during this turn
                        // only, rather than by the absolute angle.
                        owner.rotateMatrix.reset();
                        owner.rotateMatrix.setTranslate(-0.5f * owner.bitmapWidth, -0.5f * owner.bitmapHeight);
                        owner.rotateMatrix.postScale(newScale, newScale);
                        owner.rotateMatrix.postRotate(totalRotation);
                        owner.rotateMatrix.postTranslate(0.5f * owner.view.getWidth(), 0.5f * owner.view.getHeight());
                        owner.contour.applyMatrix(owner.rotateMatrix);
                    }
                }
                startTimeMsec += rotationDelta;
                owner.handler.sendEmptyMessage(0);
            }
            // Snap to the next multiple of 90 in 0 to 270: clockwise 270 wraps to 0,
            // counterclockwise 0 goes to 270.
            owner.rotationAngle = (owner.rotateClockwise ? (owner.rotationAngle == 270 ? 0 : owner.rotationAngle + 90) : (owner.rotationAngle <= 0 ? 270 : owner.rotationAngle - 90));
            // Rebuilt from the exact end angle and scale so no rounding from 150 summed steps
            // remains.
            synchronized (ContourRotator.sharedMatrix) {
                owner.sharedMatrix.reset();
                owner.sharedMatrix.setTranslate(-0.5f * owner.bitmap.getWidth(), -0.5f * owner.bitmap.getHeight());
                owner.sharedMatrix.postScale(endScale, endScale);
                owner.sharedMatrix.postRotate(owner.rotationAngle);
                owner.sharedMatrix.postTranslate(0.5f * owner.view.getWidth(), 0.5f * owner.view.getHeight());
                if (owner.notifyContour){
                    owner.rotateMatrix.reset();
                    owner.rotateMatrix.setTranslate(-0.5f * owner.bitmapWidth, -0.5f * owner.bitmapHeight);
                    owner.rotateMatrix.postScale(endScale, endScale);
                    owner.rotateMatrix.postRotate((owner.rotateClockwise ? 1 : -1) * 90f);
                    owner.rotateMatrix.postTranslate(0.5f * owner.view.getWidth(), 0.5f * owner.view.getHeight());
                    owner.contour.applyMatrix(owner.rotateMatrix);
                }
            }
            owner.handler.sendEmptyMessage(0);

            // Width and height swap; starting from 0 or 180 degrees the new width is the scaled
            // bitmap's height.
            owner.bitmapWidth = fitWidthAngle ? Dimensions.scaledBitmap.getHeight() : Dimensions.scaledBitmap.getWidth();
            owner.bitmapHeight = fitWidthAngle ? Dimensions.scaledBitmap.getWidth() : Dimensions.scaledBitmap.getHeight();
            if (owner.notifyContour) owner.contour.onScreenChanged(owner.rotateClockwise, owner.bitmapWidth, owner.bitmapHeight);
            // Cleared last, after the contour has its new size.
            owner.isAnimating = false;
        }
    }
}
