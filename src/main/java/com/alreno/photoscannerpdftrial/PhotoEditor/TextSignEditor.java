/*
 * Lets the user place a line of text on the photo being edited, then paints that text into the
 * full-size bitmap. The text is typed in a separate EditText and shown inside a rounded frame
 * defined by four corners: 0 top-left, 1 top-right, 2 bottom-right and 3 bottom-left, with the
 * text baseline at corner 3. Touches move the frame, resize it from its handles, or pan and pinch
 * the zoomed photo through an ImageZoomer. draw must run once before touches are handled, because
 * it does the lazy setup and computes textBounds and the handle hit areas that touch handling
 * reads. On apply, drawTextToBitmap maps corner 3 and the text size from screen pixels to
 * mainBitmap pixels.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForCheckContour.CallerScreen;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.ForEditTextImage.SoftKeyboardDetector;
import com.alreno.photoscannerpdftrial.ForEditTextImage.SoftKeyboardListener;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

import yuku.ambilwarna.AmbilWarnaDialog;

public class TextSignEditor implements RegimeHandler {
    EditText editText;
    private RectF textBounds;

    LinearLayout toolbar;
    RelativeLayout leftHandle;
    RelativeLayout rightHandle;
    RelativeLayout bottomHandle;
    /**
     * Two tracking slots, one per finger; a third pointer is never given a slot.
     */
    private TouchState[] touchPoints = new TouchState[2];
    Paint textPaint;
    private Paint strokePaint, handleFillPaint, overlayPaint, boundsPaint;

    ApplyListener listener;
    GestureDetector gestureDetector;
    private SoftKeyboardListener keyboardListener;
    private TextWatcher textWatcher;
    private SoftKeyboardDetector keyboardMonitor;

    /**
     * Set once the keyboard hint toast has been shown; initLayout clears it, so the hint can
     * appear again after each deactivate.
     */
    private boolean hintShown;
    /**
     * The current text; in INPUTING mode drawContent re-reads it from editText on every frame.
     */
    String text;
    String defaultText;

    Rect textRect;
    ImageZoomer contourFitter = new ImageZoomer();
    private Paint outlinePaint;

    private float cellWidth, cellHeight; // text rectangle dimensions
    /**
     * The frame size that fitText stretches the text to.
     */
    float targetWidth, targetHeight;
    /**
     * Pixels added to or removed from the text size on each zoomIn or zoomOut.
     */
    private float textSizeStep;

    /**
     * The two bands of the view outside the displayed image, painted black after the content.
     */
    private RectF[] outsideRects = new RectF[2];

    /**
     * Frame corners in screen pixels, clockwise from top-left; corner 3 is also where the text
     * baseline starts.
     */
    Vec2[] corners = new Vec2[4];
    /**
     * The corners pushed 50 px outward diagonally; the rounded outline is drawn through these
     * points.
     */
    private Vec2[] handles = new Vec2[4];
    private Vec2 tempPoint;

    AxisDirection dragMode;
    TouchMode mode;

    /**
     * False until the first draw after construction or deactivate, which then runs initLayout.
     */
    private boolean initialized;

    private Path framePath = null, handlePath = null;
    /**
     * 70 px squares that round each outline corner with a 35 px radius.
     */
    private RectF[] arcBounds = new RectF[4];
    /**
     * Hit areas rebuilt by every drawFrame and read by hitScaleHandle: the round handle at the
     * bottom-right, and bars at the middle of the top and left edges.
     */
    private RectF rotateArea = new RectF(), topHandleRect = new RectF(), sideHandleRect = new RectF();
    Rect tempBounds = new Rect();
    Vec2 touchPoint = new Vec2();
    /**
     * The pointer count of the event being handled; it separates a pinch from a one-finger pan.
     */
    int pointerCount = 0;

    /**
     * PhotoEditorView.instance must already exist, because the paints, gesture detector and
     * default text come from its resources and context. The layout itself waits for the first
     * draw, when the view has a size.
     */
    public TextSignEditor(EditText editText, View rootView, LinearLayout toolbar) {
        touchPoints = new TouchState[2];
        tempPoint = new Vec2();

        textRect = new Rect();
        textSizeStep = 5;
        keyboardListener = new KeyboardCloseListener(this);
        textWatcher = new SignTextWatcher(this);

        // Listens on the root view so that KeyboardCloseListener can leave INPUTING mode when the
        // keyboard hides.
        keyboardMonitor = new SoftKeyboardDetector(rootView);
        keyboardMonitor.addListener(keyboardListener);

        bindViews(editText, toolbar);
        this.initialized = false;

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(80);
        textPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(PhotoEditorView.instance.getResources().getColor(R.color.frameTextSignMode));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(5);

        handleFillPaint = new Paint(strokePaint);
        handleFillPaint.setStyle(Paint.Style.FILL);
        overlayPaint = new Paint();
        overlayPaint.setColor(Color.WHITE);
        // Translucent white laid over everything outside the frame.
        overlayPaint.setAlpha(50);

        boundsPaint = new Paint();
        boundsPaint.setAntiAlias(true);
        boundsPaint.setColor(Color.BLACK);
        boundsPaint.setAlpha(255);

        for (int i = 0; i < outsideRects.length; i++)
            outsideRects[i] = new RectF();
        framePath = new Path();
        handlePath = new Path();

        this.gestureDetector = new GestureDetector(PhotoEditorView.instance.getContext(),
                new TextGestureListener(this));
        defaultText = PhotoEditorView.instance.getContext().getString(R.string.defaulttextinsignmode);

        for (int i = 0; i < touchPoints.length; i++) {
            touchPoints[i] = new TouchState();
            touchPoints[i].reset();
        }
        for (int i = 0; i < corners.length; i++) {
            corners[i] = new Vec2();
            handles[i] = new Vec2();
            arcBounds[i] = new RectF();
        }
    }

    /**
     * Moves the whole frame by the finger's travel since the previous event, then stores the new
     * position so the next move adds only the next step.
     */
    private void dragPoint(float x, float y, TouchState touch) {
        touch.pointB.set(x - touch.pointA.x, y - touch.pointA.y);
        for (int i = 0; i < 4; i++)
            corners[i].add(touch.pointB);
        touch.pointA.set(x, y);
    }

    /**
     * Handle hits win over the frame interior. A touch on neither leaves mode and the flags
     * unchanged, so later moves go to panning or pinching. isRotating sends the slot to
     * resizeByHandle and isFlinging sends it to dragPoint.
     */
    private void selectHandle(float x, float y, TouchState touch, MotionEvent event) {
        if (hitScaleHandle(x, y, touch)) {
            mode = TouchMode.SCALE;
            touch.isRotating = true;
        }
        else if (contains(textBounds, x, y)) {
            mode = TouchMode.MOVE;
            touch.isFlinging = true;
        }
    }

    /**
     * Takes the toolbar children at positions 2, 4 and 6 and attaches the three button listeners;
     * the toolbar's children must be laid out in that order.
     */
    private void bindViews(EditText editText, LinearLayout toolbar) {
        this.editText = editText;

        this.toolbar = toolbar;
        this.leftHandle = (RelativeLayout)toolbar.getChildAt(2);
        this.rightHandle = (RelativeLayout)toolbar.getChildAt(4);
        this.bottomHandle = (RelativeLayout)toolbar.getChildAt(6);

        rightHandle.setOnTouchListener(new ToolButtonTouchListener(this));
        bottomHandle.setOnTouchListener(new UndoButtonTouchListener(this));
        leftHandle.setOnTouchListener(new ClearButtonTouchListener(this));
    }

    /**
     * The test is strict: a point lying on an edge counts as outside.
     */
    private boolean contains(RectF rect, float x, float y) {
        return (rect.left < x && x < rect.right && rect.top < y && y < rect.bottom);
    }

    // Resize rectangle when you touch the handle

    private void resizeByHandle(float x, float y, TouchState touch) {
        // HORIZOZNTAL moves the left edge (corners 0 and 3), VERTICAL moves the top edge (corners
        // 0 and 1), and HORIZONTAL_AND_VERTICAL moves only corner startIndex, which hitScaleHandle
        // sets to 2 for the round bottom-right handle.
        touch.pointB.set(x - touch.pointA.x, y - touch.pointA.y);

        switch (dragMode) {
            case HORIZOZNTAL:
                corners[0].translate(touch.pointB.x, 0);
                corners[3].translate(touch.pointB.x, 0);
                break;
            case VERTICAL:
                corners[0].translate(0, touch.pointB.y);
                corners[1].translate(0, touch.pointB.y);
                break;
            case HORIZONTAL_AND_VERTICAL:
                corners[touch.startIndex].add(touch.pointB);
                break;
        } // Original axis must be left the same

        // Re-squares the frame around corner startIndex: its two neighbours take its x and y, so
        // the edges stay axis-aligned. For example, with startIndex 2 dragged to (800, 600),
        // corner 3 gets y 600 and corner 1 gets x 800.
        if (touch.startIndex == 0) {
            corners[1].y = corners[0].y;
            corners[3].x = corners[0].x;
        }
        else if (touch.startIndex == 1) {
            corners[0].y = corners[1].y;
            corners[2].x = corners[1].x;
        }
        else if (touch.startIndex == 2) {
            corners[3].y = corners[2].y;
            corners[1].x = corners[2].x;
        }
        else {
            corners[2].y = corners[3].y;
            corners[0].x = corners[3].x;
        }

        // If the drag pushed the top below the bottom, the rows are swapped; otherwise, if the
        // left edge passed the right, the columns are swapped, so corner 0 stays top-left. At most
        // one swap happens per event. For example, corner 0 at x 500 and corner 1 at x 400 swap 0
        // with 1 and 3 with 2.
        if (corners[0].y > corners[3].y) {
            Vec2 temp;
            temp = new Vec2();
            temp.copyFrom(corners[0]);
            corners[0].copyFrom(corners[3]);
            corners[3].copyFrom(temp);
            temp.copyFrom(corners[1]);
            corners[1].copyFrom(corners[2]);
            corners[2].copyFrom(temp);
        }
        else if (corners[0].x > corners[1].x) {
            Vec2 temp;
            temp = new Vec2();
            temp.copyFrom(corners[0]);
            corners[0].copyFrom(corners[1]);
            corners[1].copyFrom(temp);
            temp.copyFrom(corners[3]);
            corners[3].copyFrom(corners[2]);
            corners[2].copyFrom(temp);
        }
        // The sizes are measured after any swap; fitText then stretches the text to the new frame,
        // and empty text leaves the paint unchanged.
        cellWidth = corners[0].difference(corners[1]).length();
        cellHeight = corners[1].difference(corners[2]).length();
        touch.pointA.set(x, y);
        if (text.length() > 0)
            fitText();
    }

    /**
     * In INPUTING mode the frame is resized to the text on each frame unless the text still equals
     * the default. In every mode the frame is drawn, even when the text is empty.
     */
    private void drawContent(Canvas canvas) {
        if (mode == TouchMode.INPUTING) {
            text = editText.getText().toString();
            if (text.length() > 0 && !text.contentEquals(defaultText))
                updateTextBounds();
            if (text.length() > 0)
                canvas.drawText(text, corners[3].x, corners[3].y, textPaint);
            drawFrame(canvas);
        }
        else if (text.length() > 0) {
            canvas.drawText(text, corners[3].x, corners[3].y, textPaint);
            drawFrame(canvas);
        }
        else {
            drawFrame(canvas);
        }
    }

    /**
     * Rebuilds textBounds from corners 0 and 2, so touch hit testing follows whatever frame was
     * last drawn.
     */
    private void drawFrame(Canvas canvas) {
        textBounds.set(corners[0].x, corners[0].y, corners[2].x, corners[2].y);
        handles[0].set(corners[0].x - 50, corners[0].y - 50);
        handles[1].set(corners[1].x + 50, corners[1].y - 50);
        handles[2].set(corners[2].x + 50, corners[2].y + 50);
        handles[3].set(corners[3].x - 50, corners[3].y + 50);
        arcBounds[0].set((handles[1].x - 70), (handles[1].y), (handles[1].x), (handles[1].y + 70));
        arcBounds[1].set((handles[2].x - 70), (handles[2].y - 70), (handles[2].x), (handles[2].y));
        arcBounds[2].set((handles[3].x), (handles[3].y - 70), (handles[3].x + 70), (handles[3].y));
        arcBounds[3].set((handles[0].x), (handles[0].y), (handles[0].x + 70), (handles[0].y + 70));

        // A clockwise rounded rectangle through the four handle points; each straight side stops
        // 35 px short of a corner, where the arc takes over.
        framePath.reset();
        framePath.moveTo(handles[0].x + 35, handles[0].y);
        framePath.lineTo(handles[1].x - 35, handles[1].y);
        framePath.arcTo(arcBounds[0], 270, 90);
        framePath.lineTo(handles[2].x, handles[2].y - 35);
        framePath.arcTo(arcBounds[1], 0, 90);
        framePath.lineTo(handles[3].x + 35, handles[3].y);
        framePath.arcTo(arcBounds[2], 90, 90);
        framePath.lineTo(handles[0].x, handles[0].y + 35);
        framePath.arcTo(arcBounds[3], 180, 90);
        framePath.close();
        canvas.drawPath(framePath, outlinePaint);

        handlePath.reset();
        // handles[2] and its arc box shift 15 px after the outline is built, so the stroked handle
        // sits just outside the outline's bottom-right corner. rotateArea is a 70 px square
        // centred on that shifted point.
        handles[2].translate(15, 15);
        arcBounds[1].left += 15;
        arcBounds[1].right += 15;
        arcBounds[1].top += 15;
        arcBounds[1].bottom += 15;
        handlePath.moveTo(handles[2].x, handles[2].y - 35);
        handlePath.arcTo(arcBounds[1], 0, 90);
        rotateArea.set((handles[2].x - 35), (handles[2].y - 35), (handles[2].x + 35), (handles[2].y + 35));
        handlePath.arcTo(rotateArea, 180, -270);
        handlePath.close();
        canvas.drawPath(handlePath, strokePaint);

        // A 60 by 20 bar at the middle of the top edge and a 20 by 60 bar at the middle of the
        // left edge.
        topHandleRect.set(0.5f * (handles[0].x + handles[1].x) - 30, handles[0].y - 10,
                0.5f * (handles[0].x + handles[1].x) + 30, handles[0].y + 10);
        sideHandleRect.set(handles[0].x - 10, 0.5f * (handles[0].y + handles[3].y) - 30,
                handles[0].x + 10, 0.5f * (handles[0].y + handles[3].y) + 30);
        canvas.drawRect(topHandleRect, handleFillPaint);
        canvas.drawRect(sideHandleRect, handleFillPaint);

        // The clip is not restored here, so the overlay and the later outsideRects drawing in draw
        // only reach pixels outside the frame.
        canvas.clipPath(framePath, Region.Op.DIFFERENCE);
        canvas.drawPaint(overlayPaint);
    }

    /**
     * Tests the round handle first, then the top bar, then the left bar, using the areas from the
     * last drawFrame. The round handle hits within 70 px of its centre (its width, compared
     * squared). 1.56 is 1.25 squared, so the top bar hits within 75 px (1.25 × 60) and the left
     * bar within 25 px (1.25 × 20).
     */
    private boolean hitScaleHandle(float x, float y, TouchState touch) {
        boolean result = true;
        Vec2 point = new Vec2(x, y);

        if (point.distanceSquaredTo(rotateArea.centerX(), rotateArea.centerY()) < rotateArea.width() * rotateArea.width()) {
            touch.startIndex = 2;
            dragMode = AxisDirection.HORIZONTAL_AND_VERTICAL;
        }
        else if (point.distanceSquaredTo(topHandleRect.centerX(), topHandleRect.centerY()) < 1.56f * topHandleRect.width() * topHandleRect.width())
            dragMode = AxisDirection.VERTICAL;
        else if (point.distanceSquaredTo(sideHandleRect.centerX(), sideHandleRect.centerY()) < 1.56f * sideHandleRect.width() * sideHandleRect.width())
            dragMode = AxisDirection.HORIZOZNTAL;
        else result = false;

        return result;
    }

    final void zoomIn() {
        increaseTextSize();
    }

    final void zoomOut() {
        decreaseTextSize();
    }

    final void openColorPicker() {
        showColorPicker();
    }

    /**
     * Removing the watcher before adding it keeps a single registration across repeated
     * activations.
     */
    private void initLayout() {
        hintShown = false;
        editText.removeTextChangedListener(textWatcher);
        editText.addTextChangedListener(textWatcher);
        contourFitter.initViewWithCaller(PhotoEditorView.instance,
                Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(),
                PhotoEditorView.photoContour, CallerScreen.PHOTO_EDITOR_TEXT);

        // Black frames on sides

        resetLayout();
        // Depending on which aspect is larger, the black bands lie above and below the fitted
        // image or to its left and right, measured from the photo transform's origin and the
        // fitted size.
        if (PhotoEditorView.photoContour.viewAspect > PhotoEditorView.photoContour.imageAspect) {
            outsideRects[0].set(0, 0, PhotoEditorView.instance.getWidth(),
                    PhotoEditorView.photoContour.transform.origin.y);
            outsideRects[1].set(0, PhotoEditorView.photoContour.transform.origin.y + PhotoEditorView.photoContour.fittedHeight,
                    PhotoEditorView.instance.getWidth(), PhotoEditorView.instance.getHeight());
        }
        else {
            outsideRects[0].set(0, 0, PhotoEditorView.photoContour.transform.origin.x, PhotoEditorView.instance.getHeight());
            outsideRects[1].set(PhotoEditorView.photoContour.transform.origin.x + PhotoEditorView.photoContour.fittedWidth, 0,
                    PhotoEditorView.instance.getWidth(), PhotoEditorView.instance.getHeight());
        }
        textBounds = new RectF(corners[0].x, corners[0].y, corners[2].x, corners[2].y);
        mode = TouchMode.NOTHING;
    }

    /**
     * Resizes the frame to the text at the current paint size, anchored at corner 3. getTextBounds
     * covers only inked glyphs, so each leading and trailing space is counted as the width of an
     * 'a'. For example, text 300 wide and 60 high with two leading spaces and a 40 px 'a' gives a
     * 380 by 60 frame.
     */
    private void updateTextBounds() {
        float leftSpaceWidth = 0, rightSpaceWidth = 0;
        boolean isSpace = true;
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.getTextBounds(this.text, 0, this.text.length(), textRect);

        for (int i = 0; i < text.length() && isSpace; i++) {
            if (text.charAt(i) == ' ') {
                textPaint.getTextBounds("a", 0, 1, tempBounds);
                leftSpaceWidth += tempBounds.width();
            }
            else isSpace = false;
        }

        // Skipped for all-space text, so its spaces are not counted twice.
        if (text.trim().length() > 0) {
            isSpace = true;
            for (int i = text.length() - 1; i >= 0 && isSpace; i--) {
                if (text.charAt(i) == ' ') {
                    textPaint.getTextBounds("a", 0, 1, tempBounds);
                    rightSpaceWidth += tempBounds.width();
                }
                else isSpace = false;
            }
        }

        corners[0].set(corners[3].x, corners[3].y - textRect.height());
        corners[1].set(corners[0].x + leftSpaceWidth + textRect.width() + rightSpaceWidth, corners[0].y);
        corners[2].set(corners[3].x + leftSpaceWidth + textRect.width() + rightSpaceWidth, corners[3].y);
    }

    private void refreshLayout() {
        updateTextBounds();
    }

    /**
     * Stretches the text to fill the current frame: the size comes from the frame height, then the
     * horizontal scale from its width.
     */
    final void fitText() {
        targetWidth = corners[0].difference(corners[1]).length();
        targetHeight = corners[0].difference(corners[3]).length();

        adjustTextSize();
        if (text.trim().length() > 0)
            fitTextWidth();
    }

    /**
     * Measures at size 100 and scales in proportion, because glyph height grows linearly with text
     * size. For example, a 120 px frame and a 72 px measured height give size 166.7. Blank text is
     * measured as 'a' so that there is still a height.
     */
    private void adjustTextSize() {
        textPaint.setTextSize(100);
        textPaint.setTextScaleX(1.0f);
        if (text.trim().length() > 0)
            textPaint.getTextBounds(text, 0, text.length(), textRect);
        else
            textPaint.getTextBounds("a", 0, 1, textRect);
        int actualTextHeight = textRect.bottom - textRect.top;

        float newTextSize = (targetHeight * 1.0f / actualTextHeight) * 100;
        textPaint.setTextSize(newTextSize);
    }

    @Override
    public void deactivate() {
        // Makes the next draw run initLayout again.
        this.initialized = false;
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {
        // Setup waits for the first draw so that the view and image sizes are known.
        if (!initialized) {
            initLayout();
            initialized = true;
        }
        // When zoomed in, the zoomer draws only its visible part of the image; otherwise the whole
        // scaled bitmap fills insetRect.
        if (contourFitter.zoomedIn)
            contourFitter.drawOverview(Dimensions.scaledBitmap, canvas, PhotoEditorView.photoContour.fullRect, PhotoEditorView.photoContour.insetRect);
        else
            canvas.drawBitmap(Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, null);
        // The content is drawn first, then the black bands on top of it.
        drawContent(canvas);
        for (int i = 0; i < outsideRects.length; i++)
            canvas.drawRect(outsideRects[i], boundsPaint);
    }

    @Override
    public void setResultListener(ApplyListener applyListener) {
        listener = applyListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key except BACK. BACK with typed text resets the layout and is consumed;
        // BACK with empty or default text returns false, so it passes on.
        return !(keyCode == KeyEvent.KEYCODE_BACK) || !this.clearIfEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        pointerCount = event.getPointerCount();
        // The gesture detector sees every event, even while typing.
        gestureDetector.onTouchEvent(event);

        // While typing, the frame and the photo ignore pointer events.
        if (mode != TouchMode.INPUTING) {
            int activePointerIndex = event.getActionIndex();
            switch (event.getActionMasked()) {
                // The first finger always goes to slot 0 and selects a handle or the frame.
                case MotionEvent.ACTION_DOWN:
                    touchPoints[0].activeIndex = activePointerIndex;
                    touchPoints[0].isTracking = true;
                    touchPoints[0].pointA.set(event.getX(activePointerIndex),
                            event.getY(activePointerIndex));
                    selectHandle(event.getX(activePointerIndex),
                            event.getY(activePointerIndex), touchPoints[0], event);
                    PhotoEditorView.instance.invalidate();
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // The hint is shown at most once per activation, after a touch that grabbed
                    // the frame interior.
                    if (mode != TouchMode.INPUTING && ((touchPoints[0].isFlinging || touchPoints[1].isFlinging)) && !this.hintShown) {
                        SingleToast.show(PhotoEditorView.instance.getContext(),
                                PhotoEditorView.instance.getContext().getResources().getString(R.string.messageShowKeyboard),
                                Toast.LENGTH_LONG);
                        this.hintShown = true;
                    }

                    // Both slots and the mode are cleared when the last finger lifts.
                    if (touchPoints[0].isTracking) {
                        touchPoints[0].reset();
                    }
                    if (touchPoints[1].isTracking) {
                        touchPoints[1].reset();
                    }
                    if (mode != TouchMode.INPUTING)
                        mode = TouchMode.NOTHING;
                    PhotoEditorView.instance.invalidate();
                    handled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Each tracked slot acts on what it grabbed: it moves the frame, resizes it
                    // from a handle, or otherwise works on the photo.
                    for (int i = 0; i < touchPoints.length; i++) {
                        if (touchPoints[i].isTracking && touchPoints[i].isFirst) {
                            if (touchPoints[i].isFlinging || touchPoints[i].isRotating) {
                                if (touchPoints[i].isFlinging)
                                    dragPoint(event.getX(touchPoints[i].activeIndex),
                                            event.getY(touchPoints[i].activeIndex), touchPoints[i]);
                                else
                                    resizeByHandle(event.getX(touchPoints[i].activeIndex),
                                            event.getY(touchPoints[i].activeIndex), touchPoints[i]);
                                PhotoEditorView.instance.invalidate();
                            }
                            else {
                                // With two fingers, the view pinches about the midpoint of both
                                // slots' start points and is then kept within the photo bounds.
                                if (pointerCount > 1) {
                                    touchPoint.set(event.getX(touchPoints[i].activeIndex),
                                            event.getY(touchPoints[i].activeIndex));
                                    contourFitter.applyPinchTransform(
                                            touchPoints[i],
                                            touchPoints[0].pointA.sum(touchPoints[1].pointA).dividedBy(2),
                                            touchPoint);
                                    PhotoEditorView.photoContour.clampRect(contourFitter.visibleRect, touchPoints[i].pointB);
                                    PhotoEditorView.instance.invalidate();
                                }
                                else {
                                    touchPoint.set(event.getX(touchPoints[i].activeIndex),
                                            event.getY(touchPoints[i].activeIndex));
                                    touchPoints[i].pointB.copyFrom(touchPoint.difference(touchPoints[i].pointA));
                                    // A one-finger pan applies only when zoomed in. The screen
                                    // delta is scaled into image units by visibleRect size over
                                    // fitted size; for example, visibleRect 500 wide over
                                    // fittedWidth 1000 turns a 100 px move into 50.
                                    if (contourFitter.zoomedIn) {
                                        touchPoints[i].pointB.scaleXY(contourFitter.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth,
                                                contourFitter.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight);
                                        contourFitter.panBy(touchPoints[i].pointB);
                                        PhotoEditorView.photoContour.clampRect(contourFitter.visibleRect, touchPoints[i].pointB);
                                        touchPoints[i].pointA.copyFrom(touchPoint);
                                        PhotoEditorView.instance.invalidate();
                                    }
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A new finger takes the first free slot. If it arrives at index 0, the
                    // earlier finger's index moves up to 1, following Android's pointer index
                    // order.
                    for (int i = 0; i < touchPoints.length; i++) {
                        if (!touchPoints[i].isTracking) {
                            if (activePointerIndex == 0)
                                touchPoints[1 - i].activeIndex = 1;
                            touchPoints[i].activeIndex = activePointerIndex;
                            touchPoints[i].isTracking =  true;
                            touchPoints[i].pointA.set(event.getX(activePointerIndex),
                                    event.getY(activePointerIndex));
                            selectHandle(event.getX(activePointerIndex),
                                    event.getY(activePointerIndex), touchPoints[i], event);
                            break;
                        }
                    }

                    handled = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Acts only while two fingers are down; a lift with three down is ignored.
                    // When the pointer at index 0 lifts, its slot is freed and slot 1's pointer
                    // moves down to index 0.
                    if (pointerCount < 3) {
                        for (int i = 0; i < touchPoints.length; i++) {
                            if (touchPoints[i].activeIndex == activePointerIndex) {
                                touchPoints[i].reset();
                                if (activePointerIndex == 0)
                                    touchPoints[1].activeIndex = 0;
                                break;
                            }
                        }
                    }
                    handled =  true;
                    break;
            }
        }
        return handled;
    }

    @Override
    public void reset() {
        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void activate() {
        // Default text needs no drawing, so the listener is told at once; otherwise ProcessingTask
        // runs on the shared thread pool.
        if (text.contentEquals(defaultText))
            listener.onApplyFinished(1);
        else
            new ProcessingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Puts the default text into editText and resizes the frame to it at the current paint size.
     */
    public void resetText() {
        this.text = PhotoEditorView.instance.getContext().getString(R.string.defaulttextinsignmode);
        editText.setText(text);
        updateTextBounds();
    }

    public void resetLayout() {
        // The frame starts centred in the view, at half the image's displayed width and a tenth of
        // its height. For example, fittedWidth 1000 and fittedHeight 800 in a 1080 by 1920 view give
        // 500 by 80, with corner 2 at (790, 1000).
        cellWidth = 0.5f * (PhotoEditorView.photoContour.fittedWidth);
        cellHeight = 0.1f * (PhotoEditorView.photoContour.fittedHeight);
        corners[2].set(0.5f * (PhotoEditorView.instance.getWidth()) + cellWidth * 0.5f, 0.5f * (PhotoEditorView.instance.getHeight()) + cellHeight * 0.5f);
        corners[3].set(corners[2].x - cellWidth, corners[2].y);
        corners[0].set(corners[3].x, corners[3].y - cellHeight);
        corners[1].set(corners[2].x, corners[2].y - cellHeight);
        this.textBounds = new RectF(corners[0].x, corners[0].y, corners[2].x, corners[2].y);

        textPaint.setColor(Color.BLACK);
        textPaint.setTextScaleX(1.0F);
        textPaint.setTextSize(80);
        textPaint.setAlpha(180);

        // outlinePaint exists only after this runs, so drawFrame depends on resetLayout having run
        // first.
        this.outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(PhotoEditorView.instance.getResources().getColor(R.color.frameTextSignMode));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5);
        // resetText then rebuilds corners 0 to 2 around the default text at size 80; only corner 3
        // keeps the position computed above.
        resetText();
    }

    /**
     * Returns true when the text is empty or the default text. Otherwise it resets the frame,
     * size, colour and text, redraws, and returns false.
     */
    public boolean clearIfEmpty() {
        boolean result = true;
        boolean isNotEmpty = !text.contentEquals("") && !text.contentEquals(PhotoEditorView.instance.getContext().getString(R.string.defaulttextinsignmode));

        if (isNotEmpty) {
            result = false;
            resetLayout();
            PhotoEditorView.instance.invalidate();
        }
        return result;
    }

    /**
     * Grows by textSizeStep only while the size is under 200, so it can end slightly above 200 if
     * fitText left it just below. The frame is then resized to the text, and the horizontal scale
     * is kept.
     */
    public void increaseTextSize() {
        if (text.length() > 0) {
            textPaint.setTextSize(textPaint.getTextSize() < 200 ? textPaint.getTextSize() + textSizeStep : textPaint.getTextSize());
            refreshLayout();
            PhotoEditorView.instance.invalidate();
        }
    }

    /**
     * Shrinks only while the size is above 10, so 12 becomes 7 and stops there.
     */
    public void decreaseTextSize() {
        if (text.length() > 0) {
            textPaint.setTextSize(textPaint.getTextSize() > 10 ? textPaint.getTextSize() - textSizeStep : textPaint.getTextSize());
            refreshLayout();
            PhotoEditorView.instance.invalidate();
        }
    }

    /**
     * Stretches the text horizontally so that its width, measured at scale 1, matches targetWidth;
     * for example, 400 px text in a 500 px frame gives scale 1.25.
     */
    void fitTextWidth() {
        textPaint.setTextScaleX(1.0F);
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        int actualTextWidth = textRect.right - textRect.left;
        float newTextWidth = (targetWidth / actualTextWidth);
        textPaint.setTextScaleX(newTextWidth * 1.0F);
    }

    public void showColorPicker() {
        new AmbilWarnaDialog(PhotoEditorView.instance.getContext(), this.textPaint.getColor(), true,
                new ColorChangeListener(this)).show();
    }

    /**
     * Maps the baseline at corner 3 from screen pixels into mainBitmap pixels and scales the text
     * size by the mean of the two axis factors.
     */
    public void drawTextToBitmap() {
        if (!text.isEmpty()) {
            Canvas mCanvas = new Canvas(Dimensions.mainBitmap);
            float newX, newY;
            float dx, dy;

            // Zoomed in: the screen offset from the image origin becomes a position within
            // visibleRect on scaledBitmap, which is then scaled up to mainBitmap.
            if (contourFitter.zoomedIn) {
                newX = contourFitter.visibleRect.left + (corners[3].x - PhotoEditorView.photoContour.transform.origin.x) * (contourFitter.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth);
                newY = contourFitter.visibleRect.top + (corners[3].y - PhotoEditorView.photoContour.transform.origin.y) * (contourFitter.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight);
                newX = ((float) Dimensions.mainBitmap.getWidth() / Dimensions.scaledBitmap.getWidth()) * newX;
                newY = ((float) Dimensions.mainBitmap.getHeight() / Dimensions.scaledBitmap.getHeight()) * newY;
                dx = contourFitter.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth;
                dy = contourFitter.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight;
                dx = ((float) Dimensions.mainBitmap.getWidth() / Dimensions.scaledBitmap.getWidth()) * dx;
                dy = ((float) Dimensions.mainBitmap.getHeight() / Dimensions.scaledBitmap.getHeight()) * dy;
            } else {
                // Not zoomed: one factor per axis from the fitted screen size to mainBitmap. For
                // example, a 3000 px bitmap over a 1000 px fitted width gives 3, so a corner 250
                // px right of the origin lands at x 750.
                dx = (float) Dimensions.mainBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth; // relation
                dy = (float) Dimensions.mainBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;
                newX = dx * (corners[3].x - PhotoEditorView.photoContour.transform.origin.x);
                newY = dy * (corners[3].y - PhotoEditorView.photoContour.transform.origin.y);
            }

            // This changes textPaint itself, so resetText below measures the default text at the
            // enlarged size.
            textPaint.setTextSize((dx + dy) * textPaint.getTextSize() / 2);
            mCanvas.drawText(this.text, newX, newY, textPaint);

            // A failure in resetText is ignored, so the text already drawn on mainBitmap stands.
            try {
                resetText();
            } catch (Exception ignored) {}
        }
    }
}
