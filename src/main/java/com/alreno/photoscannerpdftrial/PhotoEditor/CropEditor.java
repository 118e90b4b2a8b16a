/*
 * Lets the user crop the loaded photo either as an axis-aligned rectangle, handled here, or as a
 * free quadrilateral, handed to PerspectiveController according to mode. In rect mode the first
 * draw builds the four corners from the photo contour. Touch events then pick a corner or an edge
 * in beginDrag and move it in dragCorner, kept inside the fitted image. Each draw recomputes the
 * edge midpoints and paints the frame, the mask and the two corner loupes. After every move,
 * updateLoopState flags a non-convex polygon, which recolors the frame and makes activate refuse
 * to apply; otherwise activate hands the corners to CropTask or starts the perspective transform.
 * Corners, midpoints and both touch slots are created in initCorners, so a rect-mode draw must run
 * before touches are handled.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForCheckContour.ContourHandles;
import com.alreno.photoscannerpdftrial.ForCheckContour.Corner;
import com.alreno.photoscannerpdftrial.ForCheckContour.CornerLoupe;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

// Editor for rectangular and perspective cropping of the loaded photo
public class CropEditor implements RegimeHandler {

    /**
     * Layout holding the mode buttons. bindButtons relies on its exact child nesting, and
     * deactivate and reset toggle its visibility.
     */
    private LinearLayout container;

    RadioButton rectButton;
    RadioButton perspectiveButton;

    /**
     * Half-side of the translucent handle squares, three times handleUnit, which is the half-side
     * of the opaque markers; both are set in initCorners.
     */
    private int handleSize;
    private int handleUnit;

    private float touchRadius;
    private float touchSize;

    private final int pointCount = 4;
    /**
     * Two slots, so at most two simultaneous pointers are tracked; slot 0 always receives the
     * primary ACTION_DOWN. The elements stay null until initCorners runs.
     */
    private TouchState[] touches = new TouchState[2];
    /**
     * Public because CropTask reads and rewrites these corners in place when it crops. In rect
     * mode dragCorner keeps corners 0 and 1 on one y, 1 and 2 on one x, 2 and 3 on one y, and 3
     * and 0 on one x.
     */
    public Vec2[] corners = new Vec2[pointCount];
    /**
     * Entry i is the midpoint of the edge from corner i to corner (i+1) mod 4. drawCropFrame
     * refreshes them and beginDrag reads them, so hit-testing uses the frame as last drawn.
     */
    private Vec2[] edgeMidpoints = new Vec2[pointCount];

    // average of the four corners
    private Vec2 center = new Vec2();

    // two loupe views of the corners of drag
    private CornerLoupe leftContour;
    private CornerLoupe rightContour;

    private ContourHandles guide = new ContourHandles();

    /**
     * Path clipping with Region.Op.DIFFERENCE is used only on API level 18 and above; lower levels
     * get a translucent fill inside the crop instead.
     */
    public boolean clipSupported = (Build.VERSION.SDK_INT > 17);

    Vec2 spare = new Vec2();
    /**
     * Scratch vector holding a corner projected into fitted-image coordinates; moveEdge and
     * dragCorner overwrite it on every move.
     */
    Vec2 mapped = new Vec2();

    /**
     * True while the rect polygon fails isCrossed; isBusy reports it, which blocks activate.
     */
    private boolean loopBad;
    /**
     * True while the valid-state look is shown. updateLoopState flips it only on a change of
     * state, so each toast appears once per transition rather than on every move.
     */
    private boolean loopWarningShown = true;

    /**
     * False makes the next rect-mode draw call initCorners, which resets the corners to the photo
     * contour.
     */
    private boolean initialized;

    private Paint outlinePaint;
    private Paint cornerPaint;
    private Paint handlePaint;
    private Paint fillPaint;
    private Paint maskPaint;
    private Paint guidePaint;

    private Path cropPath;

    PerspectiveController perspective;

    CropMode mode;

    ApplyListener callback;

    // Pass the layout containing rect / perspective mode buttons
    public CropEditor(LinearLayout buttonsLayout) {
        bindButtons(buttonsLayout);
        initialized = false;

        outlinePaint = new Paint();
        outlinePaint.setColor(Dimensions.blueColor);
        outlinePaint.setStrokeWidth(4.0f);
        // Paint.setColor also replaces the alpha, so every setAlpha is placed after setColor.
        outlinePaint.setAlpha(255);
        outlinePaint.setAntiAlias(true);

        cornerPaint = new Paint();
        cornerPaint.setColor(Dimensions.blueColor);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setAlpha(255);

        handlePaint = new Paint();
        handlePaint.setColor(Dimensions.blueColor);
        handlePaint.setAntiAlias(true);
        handlePaint.setAlpha(120);

        // Used only where clipping is unsupported, tinting the inside of the crop instead of
        // darkening the outside.
        fillPaint = new Paint();
        fillPaint.setColor(Dimensions.blueColor);
        fillPaint.setAlpha(50);

        // Translucent black drawn over everything outside the crop path.
        maskPaint = new Paint();
        maskPaint.setColor(Color.BLACK);
        maskPaint.setAlpha(150);

        guidePaint = new Paint();
        guidePaint.setColor(Dimensions.blueColor);
        guidePaint.setStrokeWidth(5.0f);

        cropPath = new Path();

        perspective = new PerspectiveController();

        // Rect mode is the starting mode; perspective mode is reached only through the buttons.
        mode = CropMode.RECT;
    }

    // Hit-test and set the active corner/edge based on touch position
    private void beginDrag(float x, float y, TouchState touch) {
        // Records the closest corner in startIndex and the start point in pointA, even when an
        // edge ends up being chosen.
        findNearestCorner(x, y, touch);
        // Each edge's hit radius is a fifth of its length, compared squared: a 500 px edge gives
        // 250000 / 25 = 10000, so a touch must land within 100 px of that edge's midpoint.
        float threshold0 = corners[0].difference(corners[1]).lengthSquared() / 25.0f;
        float threshold1 = corners[1].difference(corners[2]).lengthSquared() / 25.0f;
        float threshold2 = corners[2].difference(corners[3]).lengthSquared() / 25.0f;
        float threshold3 = corners[3].difference(corners[0]).lengthSquared() / 25.0f;
        // isZooming true means a corner drag. It is cleared when an edge midpoint is hit; edges
        // are tested in order 0 to 3 and the first hit wins.
        touch.isZooming = true;

        if (edgeMidpoints[0].subtracted(x, y).lengthSquared() < threshold0) {
            touch.isZooming = false;
            touch.endIndex = 0;
        } else if (edgeMidpoints[1].subtracted(x, y).lengthSquared() < threshold1) {
            touch.isZooming = false;
            touch.endIndex = 1;
        } else if (edgeMidpoints[2].subtracted(x, y).lengthSquared() < threshold2) {
            touch.isZooming = false;
            touch.endIndex = 2;
        } else if (edgeMidpoints[3].subtracted(x, y).lengthSquared() < threshold3) {
            touch.isZooming = false;
            touch.endIndex = 3;
        }

        // Corners or edges 1 and 2 feed the right loupe; 0 and 3 feed the left one.
        if (touch.isZooming) {
            if (touch.startIndex != 0 && touch.startIndex != 3) {
                rightContour.setTouchPointer(touch);
            } else {
                leftContour.setTouchPointer(touch);
            }
        } else {
            if (touch.endIndex != 0 && touch.endIndex != 3) {
                rightContour.setTouchPointer(touch);
            } else {
                leftContour.setTouchPointer(touch);
            }
        }
    }

    // Set overlay/handle/contour paint colors at once (used on loop state change)
    private void setPaintColor(int value) {
        // Corner markers take the color's own alpha, while the outline is set back to 255 and the
        // handles to 120 after their color change.
        cornerPaint.setColor(value);
        outlinePaint.setAlpha(255);
        outlinePaint.setColor(value);
        outlinePaint.setAlpha(255);
        handlePaint.setColor(value);
        handlePaint.setAlpha(120);
    }

    // Wire the mode radio buttons
    private void bindButtons(LinearLayout buttonsLayout) {
        container = buttonsLayout;
        // Expects the container's child 0 to be a RelativeLayout whose child 0 is the LinearLayout
        // row, and the row's first two children to be RelativeLayouts each wrapping a RadioButton;
        // any other types throw ClassCastException.
        LinearLayout row = (LinearLayout) (((RelativeLayout) container.getChildAt(0)).getChildAt(0));

        // Buttons
        rectButton = (RadioButton) ((RelativeLayout) row.getChildAt(0)).getChildAt(0);
        perspectiveButton = (RadioButton) ((RelativeLayout) row.getChildAt(1)).getChildAt(0);
        // Each listener toggles between the two modes when its button is released.
        rectButton.setOnTouchListener(new RectModeTouchListener(this));
        perspectiveButton.setOnTouchListener(new PerspectiveModeTouchListener(this));
    }

    // Drags one whole edge while its moved point stays within the bitmap bounds
    private void moveEdge(TouchState touch) {
        // pointB is the finger's movement since the last event. The edge's start corner, shifted
        // by it, is projected into fitted-image coordinates to test it against the border.
        mapped.copyFrom(PhotoEditorView.photoContour.transform.projectRelative(corners[touch.endIndex].sum(touch.pointB)));

        // Edge i joins corners i and (i+1) mod 4, and only the border it faces is tested: y = 0
        // for edge 0, fittedWidth for 1, fittedHeight for 2 and x = 0 for 3. If the move would
        // pass that border, the edge stays put and isScaling or isScrolling is set instead.
        switch (touch.endIndex) {
            case 0:
                if (mapped.y > 0.0f) {
                    touch.isScaling = false;
                    corners[0].y += touch.pointB.y;
                    corners[1].y += touch.pointB.y;
                } else {
                    touch.isScaling = true;
                }
                break;

            case 1:
                if (mapped.x < PhotoEditorView.photoContour.fittedWidth) {
                    touch.isScrolling = false;
                    corners[1].x += touch.pointB.x;
                    corners[2].x += touch.pointB.x;
                } else {
                    touch.isScrolling = true;
                }
                break;

            case 2:
                if (mapped.y < PhotoEditorView.photoContour.fittedHeight) {
                    touch.isScaling = false;
                    corners[2].y += touch.pointB.y;
                    corners[3].y += touch.pointB.y;
                } else {
                    touch.isScaling = true;
                }
                break;

            case 3:
                if (mapped.x > 0.0f) {
                    touch.isScrolling = false;
                    corners[3].x += touch.pointB.x;
                    corners[0].x += touch.pointB.x;
                } else {
                    touch.isScrolling = true;
                }
                break;
        }
    }

    // Check for self-intersecting corners
    private static boolean isCrossed(Vec2[] corners) {
        // Convexity test by cross-product of edges
        float a = corners[2].difference(corners[1]).perpDot(corners[1].difference(corners[0]));
        float b = corners[3].difference(corners[2]).perpDot(corners[2].difference(corners[1]));
        float c = corners[0].difference(corners[3]).perpDot(corners[3].difference(corners[2]));
        float d = corners[1].difference(corners[0]).perpDot(corners[0].difference(corners[3]));

        // perpDot of consecutive edges gives each turn's sign. The polygon passes only when all
        // four are strictly negative, so coincident corners, collinear edges, a crossing or the
        // opposite winding all count as crossed.
        return a >= 0f || b >= 0f || c >= 0f || d >= 0f;
    }

    // Choose which corner moves based on the nearest distance to touch
    private void findNearestCorner(float x, float y, TouchState touch) {
        // Squared distances keep the same ordering as real distances without square roots.
        float th0 = corners[0].subtracted(x, y).lengthSquared();
        float th1 = corners[1].subtracted(x, y).lengthSquared();
        float th2 = corners[2].subtracted(x, y).lengthSquared();
        float th3 = corners[3].subtracted(x, y).lengthSquared();

        touch.pointA.set(x, y);

        // A comparison tree that picks the smallest distance; ties go to the lower index. Example:
        // distances 400, 100, 900 and 2500 take th0 > th1, then th1 <= th2, then th1 <= th3, which
        // gives corner 1.
        if (th0 > th1)
            if (th1 > th2)
                if (th2 > th3)
                    touch.startIndex = 3;
                else
                    touch.startIndex = 2;
            else // th1 <= th2
            if (th1 > th3)
                touch.startIndex = 3;
            else
                touch.startIndex = 1;
        else // th0 <= th1
        if (th0 > th2)
            if (th2 > th3)
                touch.startIndex = 3;
            else
                touch.startIndex = 2;
        else // th0 <= th2
        if (th0 > th3)
            touch.startIndex = 3;
        else
            touch.startIndex = 0;
    }

    /**
     * Both loupes draw over the scaled bitmap from the current corners and midpoints. beginDrag
     * gives each loupe its pointer, and the lift events clear it.
     */
    private void drawOverlays(Canvas canvas) {
        leftContour.drawLoupe(canvas,
                Dimensions.scaledBitmap,
                corners,
                edgeMidpoints,
                PhotoEditorView.photoContour,
                Dimensions.scaledBitmap.getWidth(),
                Dimensions.scaledBitmap.getHeight(),
                0);

        rightContour.drawLoupe(canvas,
                Dimensions.scaledBitmap,
                corners,
                edgeMidpoints,
                PhotoEditorView.photoContour,
                Dimensions.scaledBitmap.getWidth(),
                Dimensions.scaledBitmap.getHeight(),
                0);
    }

    private void dragCorner(float x, float y, TouchState touch) {
        // pointB is the delta from the previous event. pointA is set to the current point at the
        // end, so each move applies only the increment.
        touch.pointB.set(x - touch.pointA.x, y - touch.pointA.y);
        if (touch.isZooming) {
            corners[touch.startIndex].add(touch.pointB);

            // The moved corner is clamped in image coordinates and mapped back, so it never leaves
            // the photo. isScrolling and isScaling record which axis hit a border.
            mapped.copyFrom(PhotoEditorView.photoContour.transform.projectRelative(corners[touch.startIndex]));

            if (mapped.x < 0.0f) {
                touch.isScrolling = true;
                mapped.x = 0.0f;
            } else if (mapped.x > PhotoEditorView.photoContour.fittedWidth) {
                touch.isScrolling = true;
                mapped.x = PhotoEditorView.photoContour.fittedWidth;
            } else {
                touch.isScrolling = false;
            }

            if (mapped.y < 0.0f) {
                touch.isScaling = true;
                mapped.y = 0.0f;
            } else if (mapped.y > PhotoEditorView.photoContour.fittedHeight) {
                touch.isScaling = true;
                mapped.y = PhotoEditorView.photoContour.fittedHeight;
            } else {
                touch.isScaling = false;
            }

            corners[touch.startIndex].copyFrom(PhotoEditorView.photoContour.transform.unprojectPoint(mapped));

            // Moves the two neighbours so the quad stays axis-aligned. For example, dragging
            // corner 0 to (120, 80) sets corner 1's y to 80 and corner 3's x to 120, while corner
            // 2 stays fixed.
            if (touch.startIndex == 0) {
                corners[1].y = corners[0].y;
                corners[3].x = corners[0].x;
            } else if (touch.startIndex == 1) {
                corners[0].y = corners[1].y;
                corners[2].x = corners[1].x;
            } else if (touch.startIndex == 2) {
                corners[3].y = corners[2].y;
                corners[1].x = corners[2].x;
            } else {
                corners[2].y = corners[3].y;
                corners[0].x = corners[3].x;
            }
        } else {
            moveEdge(touch);
        }

        touch.pointA.set(x, y);

        // Convexity is re-checked after every move, so the warning and colors change during the
        // drag.
        updateLoopState();
    }

    // Draw polygon outline, side handles and corner markers, and mask the area outside the crop
    private void drawCropFrame(Canvas c) {
        // save and restore enclose the DIFFERENCE clip, so the loupes drawn after this method are
        // not clipped.
        c.save();

        // Midpoints are refreshed on each draw; beginDrag's edge hit-test depends on them.
        corners[0].lerpInto(corners[1], 0.5f, edgeMidpoints[0]);
        corners[1].lerpInto(corners[2], 0.5f, edgeMidpoints[1]);
        corners[2].lerpInto(corners[3], 0.5f, edgeMidpoints[2]);
        corners[3].lerpInto(corners[0], 0.5f, edgeMidpoints[3]);

        // Edges
        c.drawLine(corners[0].x, corners[0].y, corners[1].x, corners[1].y, outlinePaint);
        c.drawLine(corners[1].x, corners[1].y, corners[2].x, corners[2].y, outlinePaint);
        c.drawLine(corners[2].x, corners[2].y, corners[3].x, corners[3].y, outlinePaint);
        c.drawLine(corners[3].x, corners[3].y, corners[0].x, corners[0].y, outlinePaint);

        // Corners
        c.drawRect(corners[0].x - handleSize, corners[0].y - handleSize, corners[0].x + handleSize, corners[0].y + handleSize, handlePaint);
        c.drawRect(corners[1].x - handleSize, corners[1].y - handleSize, corners[1].x + handleSize, corners[1].y + handleSize, handlePaint);
        c.drawRect(corners[2].x - handleSize, corners[2].y - handleSize, corners[2].x + handleSize, corners[2].y + handleSize, handlePaint);
        c.drawRect(corners[3].x - handleSize, corners[3].y - handleSize, corners[3].x + handleSize, corners[3].y + handleSize, handlePaint);

        // Edge handles
        c.drawRect(edgeMidpoints[0].x - handleSize, edgeMidpoints[0].y - handleSize, edgeMidpoints[0].x + handleSize, edgeMidpoints[0].y + handleSize, handlePaint);
        c.drawRect(edgeMidpoints[1].x - handleSize, edgeMidpoints[1].y - handleSize, edgeMidpoints[1].x + handleSize, edgeMidpoints[1].y + handleSize, handlePaint);
        c.drawRect(edgeMidpoints[2].x - handleSize, edgeMidpoints[2].y - handleSize, edgeMidpoints[2].x + handleSize, edgeMidpoints[2].y + handleSize, handlePaint);
        c.drawRect(edgeMidpoints[3].x - handleSize, edgeMidpoints[3].y - handleSize, edgeMidpoints[3].x + handleSize, edgeMidpoints[3].y + handleSize, handlePaint);

        // Corner handles
        c.drawRect(corners[0].x - handleUnit, corners[0].y - handleUnit, corners[0].x + handleUnit, corners[0].y + handleUnit, cornerPaint);
        c.drawRect(corners[1].x - handleUnit, corners[1].y - handleUnit, corners[1].x + handleUnit, corners[1].y + handleUnit, cornerPaint);
        c.drawRect(corners[2].x - handleUnit, corners[2].y - handleUnit, corners[2].x + handleUnit, corners[2].y + handleUnit, cornerPaint);
        c.drawRect(corners[3].x - handleUnit, corners[3].y - handleUnit, corners[3].x + handleUnit, corners[3].y + handleUnit, cornerPaint);

        // Edge handle markers
        c.drawRect(edgeMidpoints[0].x - handleUnit, edgeMidpoints[0].y - handleUnit, edgeMidpoints[0].x + handleUnit, edgeMidpoints[0].y + handleUnit, cornerPaint);
        c.drawRect(edgeMidpoints[1].x - handleUnit, edgeMidpoints[1].y - handleUnit, edgeMidpoints[1].x + handleUnit, edgeMidpoints[1].y + handleUnit, cornerPaint);
        c.drawRect(edgeMidpoints[2].x - handleUnit, edgeMidpoints[2].y - handleUnit, edgeMidpoints[2].x + handleUnit, edgeMidpoints[2].y + handleUnit, cornerPaint);
        c.drawRect(edgeMidpoints[3].x - handleUnit, edgeMidpoints[3].y - handleUnit, edgeMidpoints[3].x + handleUnit, edgeMidpoints[3].y + handleUnit, cornerPaint);

        cropPath.reset();
        cropPath.moveTo(corners[0].x, corners[0].y);
        cropPath.lineTo(corners[1].x, corners[1].y);
        cropPath.lineTo(corners[2].x, corners[2].y);
        cropPath.lineTo(corners[3].x, corners[3].y);
        cropPath.close();

        // With clipping, everything outside the crop is darkened by maskPaint; without it, the
        // inside is tinted with fillPaint.
        if (clipSupported) {
            c.clipPath(cropPath, Region.Op.DIFFERENCE);
            c.drawPaint(maskPaint);
        } else {
            c.drawPath(cropPath, fillPaint);
        }

        c.restore();
    }

    // Initialize default corners, side handles, and overlays
    private void initCorners() {
        Log.e("TEST", "START of PhotoEditor_Crop init");

        // Fresh vectors filled from the photo contour, so a re-init discards the previous
        // selection.
        for (int i = 0; i < corners.length; i++)
            corners[i] = new Vec2();

        PhotoEditorView.photoContour.fillCorners(corners);

        for (int i = 0; i < edgeMidpoints.length; i++)
            edgeMidpoints[i] = new Vec2();

        // Touch slots are created only here, so touch handling needs a prior rect-mode draw.
        for (int i = 0; i < touches.length; i++) {
            touches[i] = new TouchState();
            touches[i].reset();
        }

        // Handle sizes scale with the view. At orientation 0 a 1920 px tall view gives handleUnit
        // 16 (integer division), handleSize 48, touchRadius 62.4 and touchSize 124.8.
        if (MainScreen.screenOrientation == 0)
            handleUnit = (PhotoEditorView.instance.getHeight() / 120);
        else
            handleUnit = (PhotoEditorView.instance.getWidth() / 120);

        handleSize = (handleUnit * 3);
        touchRadius = handleSize * 1.3f;
        touchSize = touchRadius * 2.0f;

        // The mean of the four corners, used to anchor the guide arms.
        center.set(
                (corners[0].x + corners[1].x + corners[2].x + corners[3].x) / 4.f,
                (corners[0].y + corners[1].y + corners[2].y + corners[3].y) / 4.f
        );

        guide.initArms(center);

        // New loupes are built on each init, so any pointer held by the previous ones is dropped.
        leftContour = new CornerLoupe(Corner.LEFT_UP, PhotoEditorView.instance);
        rightContour = new CornerLoupe(Corner.RIGHT_UP, PhotoEditorView.instance);

        String w = String.valueOf(Dimensions.mainBitmap.getWidth());
        w = w.substring(0, Math.min(w.length(), 4));
        String h = String.valueOf(Dimensions.mainBitmap.getHeight());
        h = h.substring(0, Math.min(h.length(), 4));

        Log.e("TEST", "END of PhotoEditor_Crop init");
    }

    // Compute the crop size in scaled-bitmap pixels from the current polygon
    private void updateDimensions() {
        // Fractions of the fitted size, taken from corners 0–1 for width and 0–3 for height, times
        // the scaled bitmap size. Example: a 540 px selection on a 1080 px fitted width over a
        // 2000 px bitmap gives 1000. The strings keep at most four characters.
        float widthFactor = Math.abs(corners[1].x - corners[0].x) / PhotoEditorView.photoContour.fittedWidth;
        float heightFactor = Math.abs(corners[3].y - corners[0].y) / PhotoEditorView.photoContour.fittedHeight;
        int baseWidth = (int) (widthFactor * Dimensions.scaledBitmap.getWidth()),
                baseHeight = (int) (heightFactor * Dimensions.scaledBitmap.getHeight());
        String w = String.valueOf(baseWidth);
        w = w.substring(0, Math.min(w.length(), 4));
        String h = String.valueOf(baseHeight);
        h = h.substring(0, Math.min(h.length(), 4));
    }

    // Flag invalid loop when edges cross and toggle user feedback/paints
    private void updateLoopState() {
        if (isCrossed(corners)) {
            loopBad = true;

            // The toast and the red color appear only on the switch from valid to invalid, not on
            // every move.
            if (loopWarningShown) {
                SingleToast.show(PhotoEditorView.instance.getContext(), PhotoEditorView.instance.getContext().getString(R.string.messageBadLoop), Toast.LENGTH_SHORT);
                setPaintColor(Dimensions.redColor);
                loopWarningShown = false;
            }
        } else {
            loopBad = false;

            if (!loopWarningShown) {
                SingleToast.show(PhotoEditorView.instance.getContext(), PhotoEditorView.instance.getContext().getString(R.string.messageGoodLoop), Toast.LENGTH_SHORT);
                setPaintColor(Dimensions.blueColor);
                loopWarningShown = true;
            }
        }
    }

    // Switches to rectangular crop mode
    final void selectRectMode() {
        rectButton.setChecked(true);
        perspectiveButton.setChecked(false);
        mode = CropMode.RECT;

        // Forces initCorners on the next draw, which resets the corners to the contour; invalidate
        // schedules that draw.
        initialized = false;

        PhotoEditorView.instance.invalidate();
    }

    // Switches to perspective crop mode
    final void selectPerspectiveMode() {
        perspectiveButton.setChecked(true);
        rectButton.setChecked(false);
        mode = CropMode.PERSPECTIVE;

        // Makes the controller reinitialize itself on its next draw.
        perspective.initialized = false;

        PhotoEditorView.instance.invalidate();
    }

    @Override
    public void deactivate(){
        // The next rect-mode draw rebuilds the corners, and the mode buttons become visible.
        initialized = false;
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void draw(Canvas canvas){
        if (mode == CropMode.PERSPECTIVE) {
            perspective.draw(canvas, pointCount);
        } else {
            // Corners are rebuilt on the first rect-mode draw after initialized is cleared by
            // construction, mode selection or deactivate.
            if (!initialized) {
                initCorners();
                initialized = true;
            }
            updateDimensions();

            // Draw source image
            canvas.drawBitmap(Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, null);

            // Crop frame and handles
            drawCropFrame(canvas);

            // Loupes (draw above handles)
            drawOverlays(canvas);
        }
    }

    @Override
    public void setResultListener(ApplyListener l) {
        // One listener serves both modes: the controller receives it directly, and CropTask calls
        // it through callback.
        perspective.setListener(l);
        callback = l;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (mode == CropMode.PERSPECTIVE) {
            handled = perspective.onTouchEvent(event);
        } else {
            event.getPointerCount();
            // In pointer-down and pointer-up events, the action index tells which pointer changed.
            int index = event.getActionIndex();
            int maskedAction = event.getActionMasked();

            // Rect mode: capture start, move, lift and multi-pointer down/up for crop interactions.
            switch (maskedAction) {
                case MotionEvent.ACTION_DOWN:
                    // The primary touch always goes into slot 0.
                    touches[0].activeIndex = index;
                    touches[0].isTracking = true;
                    touches[0].upTime = System.currentTimeMillis();
                    beginDrag(event.getX(), event.getY(), touches[0]);
                    handled = true;
                    break;

                case MotionEvent.ACTION_UP:
                    // The final lift ends both slots and detaches both loupes.
                    if (touches[0].isTracking)
                        touches[0].reset();

                    if (touches[1].isTracking)
                        touches[1].reset();

                    leftContour.clearTouchPointer(null);
                    rightContour.clearTouchPointer(null);

                    PhotoEditorView.instance.invalidate();
                    handled = true;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Finds the slot tracking the lifted pointer. When pointer 0 lifts, Android
                    // shifts the remaining pointer down to index 0, so touches[1] is renumbered to
                    // match.
                    for (int i = 0; i < touches.length; ++i) {
                        if (touches[i].activeIndex == index) {
                            leftContour.clearTouchPointer(touches[i]);
                            rightContour.clearTouchPointer(touches[i]);
                            touches[i].reset();

                            if (index == 0)
                                touches[1].activeIndex = 0;

                            break;
                        }
                    }

                    PhotoEditorView.instance.invalidate();
                    handled = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    int pointer = 0;
                    // at most two pointers are tracked
                    for (int i = 0; i < touches.length; ++i) {
                        if (!touches[i].isTracking) {
                            // When the new pointer takes index 0, the pointer already held moves
                            // to index 1, so the other slot is renumbered.
                            if (index == 0)
                                touches[1 - i].activeIndex = 1;

                            pointer = i;
                            touches[i].activeIndex = index;
                            touches[i].isTracking = true;
                            touches[i].upTime = System.currentTimeMillis();

                            touches[i].pointA.set(event.getX(index), event.getY(index));

                            // Stops the loop at the first free slot. If neither slot is free,
                            // pointer stays 0 and touches[0] is re-aimed at the new touch.
                            i = touches.length;
                        }
                    }
                    beginDrag(event.getX(index), event.getY(index), touches[pointer]);
                    handled = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < touches.length; ++i) {
                        // Only slots that are tracking and have isFirst set are dragged, each
                        // reading the coordinates of its own pointer index.
                        if (touches[i].isTracking && touches[i].isFirst)
                            dragCorner(event.getX(touches[i].activeIndex), event.getY(touches[i].activeIndex), touches[i]);
                    }

                    PhotoEditorView.instance.invalidate();
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    // Hides the mode selection buttons
    @Override
    public void reset(){
        container.setVisibility(View.INVISIBLE);
    }

    // When user chooses to apply
    @Override
    public void activate() {
        // An invalid polygon in either mode blocks applying and shows the bad-loop toast again.
        if (isBusy())
            SingleToast.show(PhotoEditorView.instance.getContext(),
                    PhotoEditorView.instance.getContext().getString(R.string.messageBadLoop),
                    Toast.LENGTH_SHORT);
        else if (mode == CropMode.PERSPECTIVE)
            perspective.applyTransformAsync();
        else
            new CropTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // True while the rect or perspective contour is invalid
    public boolean isBusy() {
        return loopBad || perspective.invalidLoop;
    }


}
