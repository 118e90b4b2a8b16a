package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;

/**
 * Draws a magnified patch of the contour bitmap into a fixed rectangle at one corner of the view.
 * The patch surrounds the point being dragged, and crosshair lines mark that point.
 */
public class CornerLoupe {
    /**
     * Both paints are static, so every loupe shares them; each constructor replaces linePaint, and
     * the last one built sets it for all.
     */
    static Paint blackPaint = new Paint(), linePaint = new Paint();
    static {
        blackPaint.setColor(Color.BLACK);
    }
    Vec2 loupeCenter = new Vec2();
    TouchState touchPointer;
    private Rect cornerRect, cornerBorderRect;

    /**
     * Constructor
     *
     * @param corner     (one of {@link Corner})
     * @param checkPhoto (basic Android {@link View} object)
     */
    public CornerLoupe(Corner corner, View checkPhoto) {
        // Sizes come from checkPhoto's current width and height, so the view must already be laid
        // out. Before that they are 0, and each rectangle collapses to just its 5 px border.
        setupCornerRects(corner, checkPhoto);
        linePaint = new Paint();
        linePaint.setColor(Dimensions.blueColor);
        linePaint.setStrokeWidth(5);
    }

    /**
     *  Rotate passed rectangle [{@link Rect}] for passed angle in degrees [Integer]
     * @param degrees
     * @param rect
     * @return Rect
     */
    private Rect rotateRect(int degrees, Rect rect){
        // Rotates the top-left and bottom-right corners about (0,0), then orders the coordinates
        // so left < right and top < bottom. Only 0, -90, -180 and -270 are handled; any other
        // angle returns an empty (0,0,0,0) rect. Example at -90: (10,20,30,40) maps its corners to
        // (20,-10) and (40,-30), giving (20,-30,40,-10).
        Rect resultRect = new Rect();
        float[] corners = new float[4];
        corners[0] = rect.left;
        corners[1] = rect.top;
        corners[2] = rect.right;
        corners[3] = rect.bottom;
        Matrix rotate = new Matrix();
        rotate.setRotate(degrees);
        rotate.mapPoints(corners);
        if(degrees == 0)
            resultRect.set((int) corners[0], (int) corners[1], (int) corners[2], (int) corners[3]);
        if(degrees == -90)
            resultRect.set((int) corners[0], (int) corners[3], (int) corners[2], (int) corners[1]);
        if(degrees == -180)
            resultRect.set((int) corners[2], (int) corners[3], (int) corners[0], (int) corners[1]);
        if(degrees == -270)
            resultRect.set((int) corners[2], (int) corners[1], (int) corners[0], (int) corners[3]);
        return resultRect;
    }

    /**
     * Method to setup rectangles for preview
     *
     * @param corner     (one of {@link Corner})
     * @param checkPhoto (basic Android {@link View} object)
     */
    private void setupCornerRects(Corner corner, View checkPhoto) {
        // w ends up as the rectangle's vertical size and h as its horizontal size. With
        // screenOrientation 0, w = 0.2 × short side and h = 0.2·scaleFactor × long side. With 1, w
        // = 0.25/scaleFactor × short side and h = 0.25 × long side.
        final float offset_coef_per_view_size_short_side = 0.25f / Dimensions.scaleFactor;
        final float offset_coef_per_view_size_long_side = 0.2f * Dimensions.scaleFactor;
        // Any other screenOrientation leaves both at 0.
        float w = 0;
        float h = 0;
        if(MainScreen.screenOrientation == 0) {
            if (checkPhoto.getHeight() > checkPhoto.getWidth()) {
                w = 0.2f * (float) checkPhoto.getWidth();
                h = offset_coef_per_view_size_long_side * ((float) checkPhoto.getHeight());
            } else {
                w = 0.2f * (float) checkPhoto.getHeight();
                h = offset_coef_per_view_size_long_side * ((float) checkPhoto.getWidth());
            }
        }
        if(MainScreen.screenOrientation == 1) {
            if (checkPhoto.getHeight() > checkPhoto.getWidth()) {
                w = offset_coef_per_view_size_short_side * (float) checkPhoto.getWidth();
                h = 0.25f * ((float) checkPhoto.getHeight());
            } else {
                //LANDSCAPE
                w = offset_coef_per_view_size_short_side * (float) checkPhoto.getHeight();
                h = 0.25f * ((float) checkPhoto.getWidth());
            }
        }
        // Example: orientation 0, a 1000×2000 view and scaleFactor 1 give w = 200 and h = 400, so
        // LEFT_UP is (0,0,400,200) with border (0,0,405,205). The border only grows on the sides
        // facing into the view.
        switch (corner) {
            case LEFT_UP:
                //set corner rectangle
                cornerRect = new Rect(0, 0, (int) h, (int) w);

                //set border for corner rectangle
                cornerBorderRect = new Rect(0, 0, (int) h + 5, (int) w + 5);
                break;
            case RIGHT_UP:
                cornerRect = new Rect(checkPhoto.getWidth() - (int) h, 0, checkPhoto.getWidth(), (int) w);
                cornerBorderRect = new Rect(checkPhoto.getWidth() - (int) h - 5, 0, checkPhoto.getWidth(), (int) w + 5);
                break;
            case RIGHT_DOWN:
                cornerRect = new Rect(checkPhoto.getWidth() - (int) h, checkPhoto.getHeight() - (int) w, checkPhoto.getWidth(), checkPhoto.getHeight());
                cornerBorderRect = new Rect(checkPhoto.getWidth() - ((int) h + 5), checkPhoto.getHeight() - ((int) w + 5), checkPhoto.getWidth(), checkPhoto.getHeight());
                break;
            case LEFT_DOWN:
                cornerRect = new Rect(0, checkPhoto.getHeight() - (int) w, (int) h, checkPhoto.getHeight());
                cornerBorderRect = new Rect(0, checkPhoto.getHeight() - ((int) w + 5), (int) h + 5, checkPhoto.getHeight());
                break;
        }

    }

    /**
     * Method for drawing corner loupe on corner turn (if it needed)
     *
     * @param canvas        (basic draw Android {@link Canvas} object)
     * @param contour       (contouring processed image -> bitmap)
     * @param fourPoints    (set of four points -> {@link Vec2} objects in array)
     * @param endPoints     (set of end points -> {@link Vec2} objects in array)
     * @param spec          (specification of {@link ImageBounds})
     * @param viewWidth     (current width of the view)
     * @param viewHeight    (current height of the view)
     * @param rotation_deg  (currently applied image rotation)
     */
    public void drawLoupe(Canvas canvas, Bitmap contour, Vec2[] fourPoints, Vec2[] endPoints, ImageBounds spec, int viewWidth, int viewHeight, int rotation_deg) {

        // Nothing is drawn unless a touch is set and still tracking. While zooming, the center
        // follows fourPoints[startIndex], otherwise endPoints[endIndex], both relative to the
        // image origin.
        if (touchPointer!=null && touchPointer.isTracking) {
            if(touchPointer.isZooming)
                loupeCenter.copyFrom(fourPoints[touchPointer.startIndex].difference(spec.transform.origin));
            else
                loupeCenter.copyFrom(endPoints[touchPointer.endIndex].difference(spec.transform.origin));

            int l, t, r, b;
            Rect bitmapRect;
            Vec2 offset = new Vec2(0,0);
            float alpha;
            // scale_* map fitted-image coordinates to view pixels. The sample is a third of
            // cornerRect's size, giving about 3× magnification: a 400×200 corner at scale 1
            // samples about 133×67 px.
            float scale_h = (float)viewHeight/spec.fittedHeight;
            float scale_w = (float)viewWidth/spec.fittedWidth;

            //calculate source coordinates around the loupe center
            l = (int)(scale_w*loupeCenter.x - cornerRect.width()/2*scale_w/3);
            t = (int)(scale_h*loupeCenter.y - cornerRect.height()/2*scale_h/3);
            b = (int)(scale_h*loupeCenter.y + (cornerRect.height()/2)*scale_h/3);
            r = (int)(scale_w*loupeCenter.x + (cornerRect.width()/2)*scale_w/3);


            //checking, if loupe rectangle is exceeding from bitmap (contour)
            boolean cond = (r-l<viewWidth && r-l>0 && b-t<viewHeight && b-t>0);

            //recalculate coordinates of loupe, if it exceeds from bitmap by width or height
            if(cond) {
                // A sample crossing an edge is slid back inside, and offset moves the crosshair by
                // the matching loupe distance so it still marks the touched point. Example: l =
                // -20, r-l = 133 and width 400 give alpha ≈ -60, so the vertical line sits 60 px
                // left of center.
                if (l < 0) {
                    alpha = (float) (l) * cornerRect.width() / (r - l);
                    offset.translate(alpha, 0);
                    r += (-l);
                    l = 0;
                } else if (r > viewWidth) {
                    alpha = (float) (r - viewWidth) * cornerRect.width() / (r - l);
                    offset.translate(alpha, 0);
                    l -= (r - viewWidth);
                    r = viewWidth;
                }


                if (t < 0) {
                    alpha = (float) (t) * cornerRect.height() / (b - t);
                    offset.translate(0, alpha);
                    b += (-t);
                    t = 0;
                } else if (b > viewHeight) {
                    alpha = (float) (b - viewHeight) * cornerRect.height() / (b - t);
                    offset.translate(0, alpha);
                    t -= (b - viewHeight);
                    b = viewHeight;
                }
            }


            //rotate zoomer coordinates to match with rotated bitmap
            Rect srcRectCoords = new Rect(
                    (int) (l - 0.5f * viewWidth),
                    (int) (t - 0.5f * viewHeight),
                    (int) (r - 0.5f * viewWidth),
                    (int) (b - 0.5f * viewHeight));
            // The sample is made relative to the view center and rotated into the unrotated
            // bitmap's frame. It is then re-based on the contour bitmap's center, treating view
            // and bitmap pixels as one scale.
            srcRectCoords = rotateRect(-rotation_deg, srcRectCoords);

            //calculating loupe's source coordinates to be equal to zoomer
            bitmapRect = srcRectCoords;
            bitmapRect.left = (int) (bitmapRect.left + 0.5f * contour.getWidth());
            bitmapRect.right = (int) (bitmapRect.right + 0.5f * contour.getWidth());
            bitmapRect.top = (int) (bitmapRect.top + 0.5f * contour.getHeight());
            bitmapRect.bottom = (int) (bitmapRect.bottom + 0.5f * contour.getHeight());

            canvas.save();

            // The canvas turns about (0,0) and the destination rects by the opposite angle, so the
            // patch lands back on cornerRect while its content follows the rotation. rotation_deg
            // must be 0, 90, 180 or 270, or the rects come back empty. The border is drawn first
            // so the bitmap covers all but its 5 px rim.
            canvas.rotate(rotation_deg);
            //drawing bitmap matching given coordinates in bitmapRect and in the cornerRect
            Rect oppositeRect = rotateRect(-rotation_deg, cornerRect);
            Rect oppBorderRect = rotateRect(-rotation_deg, cornerBorderRect);
            canvas.drawRect(oppBorderRect, blackPaint);
            canvas.drawBitmap(contour, bitmapRect, oppositeRect, null);
            // Restoring before the crosshair keeps its lines in unrotated view coordinates.
            canvas.restore();



            //drawing horizontal line through the loupe center
            canvas.drawLine(
                    cornerRect.left,
                    cornerRect.centerY() + offset.y,
                    cornerRect.right,
                    cornerRect.centerY() + offset.y,
                    linePaint
            );

            //drawing vertical line through the loupe center
            canvas.drawLine(
                    cornerRect.centerX() + offset.x,
                    cornerRect.top,
                    cornerRect.centerX() + offset.x,
                    cornerRect.bottom,
                    linePaint
            );
        }
    }

    public void setTouchPointer(TouchState t){
        touchPointer = t;
    }

    public void clearTouchPointer(TouchState t){
        // A null argument always clears the touch. Otherwise it clears only when the activeIndex
        // matches the current touch, so another finger lifting leaves the loupe shown.
        if(t==null){
            touchPointer = null;
            return;
        }
        if(touchPointer!=null && touchPointer.activeIndex==t.activeIndex)
            touchPointer = null;
    }
}
