/*
 * Fits a source image size to a view's aspect ratio. setImageSize finds a centered rectangle
 * inside the source that has the view's aspect and stores its size as fittedWidth and
 * fittedHeight. It also sets an axis-aligned transform whose origin is that rectangle's top-left
 * corner. fullRect is the rectangle itself and insetRect is the same rectangle shrunk by 4 on each
 * side. clampPoint pins points into that area through the transform, and clampRect slides
 * rectangles back inside the view.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.RectF;

import com.alreno.photoscannerpdftrial.ForDimensions.AffineTransform;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

public class ImageBounds {


    int viewWidth;

    int viewHeight;
    public float viewAspect, imageAspect;
    public int fittedWidth, fittedHeight;
    public RectF insetRect = new RectF(), fullRect = new RectF();
    int sourceWidth, sourceHeight;
    boolean fitWidth;
    public AffineTransform transform = new AffineTransform();
    Vec2 tempPoint = new Vec2();

    /**
     * Example: a 1000x2000 source in a 1080x1920 view gives viewAspect 0.5625 and imageAspect 0.5,
     * so fitWidth is true. That yields fittedHeight 1777 (1000/0.5625 truncated), origin y 111 by
     * integer division of 223 by 2, and fittedWidth 1000.
     */
    public void setImageSize(int anImageWidth, int anImageHeight, int aViewWidth, int aViewHeight) {
        sourceWidth = anImageWidth;
        sourceHeight = anImageHeight;
        viewWidth = aViewWidth;
        viewHeight = aViewHeight;
        viewAspect = viewWidth / (float) viewHeight;
        imageAspect = sourceWidth / (float) sourceHeight;
        fitWidth = viewAspect >= imageAspect;
        if (fitWidth) {
            fittedHeight = (int) (sourceWidth * (1.f / viewAspect));
            transform.origin.set(0, (sourceHeight - fittedHeight) / 2);
            transform.axisX.set(1, 0);
            transform.axisY.set(0, 1);
            transform.updateOffset();
            fittedWidth = sourceWidth;
        } else {
            fittedWidth = (int) (sourceHeight * viewAspect);
            transform.origin.set((sourceWidth - fittedWidth) / 2, 0);
            transform.axisX.set(1, 0);
            transform.axisY.set(0, 1);
            transform.updateOffset();
            fittedHeight = sourceHeight;
        }
        insetRect.set(transform.origin.x, transform.origin.y, transform.origin.x + fittedWidth, transform.origin.y + fittedHeight);
        fullRect.set(insetRect);
        insetRect.left += 4.f;
        insetRect.right -= 4.f;
        insetRect.top += 4.f;
        insetRect.bottom -= 4.f;
    }

    /**
     * Slides the rectangle without resizing it so it lies within 0..viewWidth by 0..viewHeight,
     * zeroing the offset on any axis that hit an edge. A rectangle larger than the view ends flush
     * with the right or bottom edge, because those checks run last.
     */
    public void clampRect(RectF rect, final Vec2 offset) {
        if (rect.left < 0.f) {
            rect.right -= rect.left;
            rect.left = 0.f;
            offset.x = 0.f;
        }
        if (rect.top < 0.f) {
            rect.bottom -= rect.top;
            rect.top = 0.f;
            offset.y = 0.f;
        }
        if (rect.bottom > viewHeight) {
            rect.top += viewHeight - rect.bottom;
            rect.bottom = viewHeight;
            offset.y = 0.f;
        }
        if (rect.right > viewWidth) {
            rect.left += viewWidth - rect.right;
            rect.right = viewWidth;
            offset.x = 0.f;
        }
    }

    /**
     * Works in fitted coordinates. An x outside 0..fittedWidth sets isScrolling, a y outside
     * 0..fittedHeight sets isScaling, and each flag is cleared when its axis is in range. The
     * clamped result is written back into point through the shared tempPoint.
     */
    public void clampPoint(Vec2 point, TouchState touchState) {
        transform.projectPointInto(point, tempPoint);
        if (tempPoint.x < 0.f) {
            touchState.isScrolling = true;
            tempPoint.x = 0.f;
        } else if (tempPoint.x > fittedWidth) {
            touchState.isScrolling = true;
            tempPoint.x = fittedWidth;
        } else {
            touchState.isScrolling = false;
        }
        if (tempPoint.y < 0.f) {
            touchState.isScaling = true;
            tempPoint.y = 0.f;
        } else if (tempPoint.y > fittedHeight) {
            touchState.isScaling = true;
            tempPoint.y = fittedHeight;
        } else {
            touchState.isScaling = false;
        }
        transform.unprojectInto(tempPoint, point);
    }

    /**
     * Fills the corners clockwise from top-left; the array needs four non-null Vec2 entries.
     */
    public void fillCorners(Vec2[] corners) {
        corners[0].copyFrom(transform.origin);
        corners[1].set(transform.origin.x + fittedWidth, transform.origin.y);
        corners[2].set(transform.origin.x + fittedWidth, transform.origin.y + fittedHeight);
        corners[3].set(transform.origin.x, transform.origin.y + fittedHeight);
    }

}
