/*
 * Draws freehand over the scaled photo, with pinch zoom and panning. onTouchEvent classes each
 * gesture as paint or zoom by timing a second finger against tapTimeoutMs, and while painting it
 * appends a copy of currentStroke and extends its path in view coordinates. draw lazily runs
 * initEditing, then paints the photo, the pending strokes and black bands outside the image.
 * commitStrokes moves pending strokes into completedStrokes, and drawStrokes and
 * drawAllStrokesToBitmap map strokes into the bitmaps. activate picks RefreshTask, PrintTask or an
 * immediate result.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForCheckContour.CallerScreen;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.TouchState;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.photomyne.albumscanner.R;

import java.util.ArrayList;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PaintTool implements RegimeHandler {
    private LinearLayout toolbar;
    private Switch paintSwitch;
    private RelativeLayout undoButton;
    private RelativeLayout resetButton, paintButton;

    /**
     * Zoom state: zoomedIn and visibleRect decide how draw paints the photo and how drawStrokes
     * maps strokes into the bitmap.
     */
    ImageZoomer contourDetector = new ImageZoomer();
    /**
     * Pointer count of the latest event; the pointer-down and pointer-up cases ignore a third or
     * later finger by checking that this is below 3.
     */
    int pointerCount = 0;
    /**
     * One slot per tracked finger: pointA is its last position, and pointB its last step in
     * drawSegment and in panning.
     */
    private TouchState[] pointers = new TouchState[2];

    /**
     * Field initializers run before the constructor body, so touchRects, declared below, already
     * exists here. The black, opaque, anti-aliased paint is used only to fill touchRects in draw.
     */
    public PaintTool(LinearLayout toolBar) {
        bindViews(toolBar);
        initialized = false;
        applied = false;
        gestureDetector = new GestureDetector(PhotoEditorView.instance.getContext(), new DoubleTapListener(this));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setAlpha(255);
        for (int i = 0; i < touchRects.length; i++) {
            touchRects[i] = new RectF();
        }
        for (int i = 0; i < pointers.length; i++) {
            pointers[i] = new TouchState();
            pointers[i].reset();
        }
    }

    /**
     * Two bands of the view that lie outside the fitted image, set in initEditing.
     */
    private RectF[] touchRects = new RectF[2];

    /**
     * Raw list of the BrushStroke objects drawn since the last commit; while a finger paints, its
     * last element is currentStroke. draw and popLastStroke lock on it.
     */
    List strokes = new ArrayList<BrushStroke>(); // strokes to draw
    /**
     * Committed batches: each element is a whole former strokes list, replayed by
     * drawAllStrokesToBitmap.
     */
    List completedStrokes = new ArrayList<ArrayList<BrushStroke>>(); // completed strokes

    /**
     * NOT_DEFINED from each first press until the gesture is classed as PAINT or ZOOM; ACTION_UP
     * sets it back.
     */
    ToolMode mode;


    /**
     * A 150 ms window: a second finger sooner than this after the first press makes the gesture a
     * zoom, and a release sooner than this discards the new stroke as a tap.
     */
    private final short tapTimeoutMs = 150;
    private GestureDetector gestureDetector;
    private Paint paint;

    /**
     * Extends the active path to the point, with pointB taking the step and pointA the new point.
     * Moving from (10,10) to (13,14) makes pointB (3,4). It always extends currentStroke.path,
     * whichever slot is passed.
     */
    private void drawSegment(float curX, float curY, TouchState touch, boolean pressedEdge) {
        currentStroke.path.lineTo(curX, curY);

        touch.pointB.set(curX - touch.pointA.x, curY - touch.pointA.y);
        touch.pointA.set(curX, curY);
    }

    /**
     * Active stroke: ACTION_DOWN appends a copy of it and then makes that copy current. The colour
     * picker, undo and clearPaint act on it.
     */
    BrushStroke currentStroke;

    /**
     * The three buttons are taken by child index 2, 4 and 6, so reordering the toolbar layout
     * changes which handler each view gets. Index 4 reaches undo through ResetTouchListener, and
     * index 6 reaches clearPaint through UndoTouchListener.
     */
    private void bindViews(LinearLayout toolBar) {
        toolbar = toolBar;
        applyLabel = (TextView) PhotoEditorActivity.instance.findViewById(R.id.pe_tv_applyBtn_regime);
        undoButton = (RelativeLayout) toolbar.getChildAt(2);
        resetButton = (RelativeLayout) toolbar.getChildAt(4);
        paintButton = (RelativeLayout) toolbar.getChildAt(6);
        paintSwitch = (Switch) PhotoEditorActivity.instance.findViewById(R.id.pe_switch_paint);
        paintSwitch.setOnCheckedChangeListener(new PaintSwitchListener(this));
        resetButton.setOnTouchListener(new ResetTouchListener(this));
        paintButton.setOnTouchListener(new UndoTouchListener(this));
        undoButton.setOnTouchListener(new ButtonTouchListener(this));
    }

    /**
     * The dialog starts from the active stroke's colour, and PaintColorListener writes the chosen
     * colour back to that stroke.
     */
    final void openColorPicker() {
        new AmbilWarnaDialog(PhotoEditorView.instance.getContext(), currentStroke.paint.getColor(), true, new PaintColorListener(this)).show();
    }
    /**
     * Calls thicken on the active stroke, then redraws; ResetTouchListener calls this on release.
     */
    final void undo() {
        currentStroke.thicken();
        PhotoEditorView.instance.invalidate();
    }
    /**
     * Calls thin on the active stroke, then redraws; UndoTouchListener calls this on release.
     */
    final void clearPaint() {
        currentStroke.thin();
        PhotoEditorView.instance.invalidate();
    }

    /**
     * True when no pending stroke has content, including when strokes is empty.
     */
    private boolean isAllStrokesDone() {
        boolean r = true;
        for (BrushStroke s : (List<BrushStroke>)strokes) {
            if (!(s.isEmpty())) {
                r = false;
                break;
            }
        }
        return r;
    }
    /**
     * Needs a non-empty list; onKeyDown calls it only after isAllStrokesDone returned false, which
     * implies at least one stroke.
     */
    private void removeLastStroke() {
        strokes.remove(strokes.size() - 1);
    }
    /**
     * Stores the strokes list itself, not a copy, then gives strokes a fresh list. The new
     * currentStroke is built from the last pending stroke, so an empty list makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    final void commitStrokes() {
        completedStrokes.add(strokes);
        currentStroke = new BrushStroke((BrushStroke) strokes.get(strokes.size() - 1));
        strokes = new ArrayList<BrushStroke>();
    }
    /**
     * Drops committed and pending strokes and starts a fresh red stroke; onKeyDown uses it to undo
     * an applied result.
     */
    final void clearAll() {
        completedStrokes.clear();
        strokes.clear();
        currentStroke = new BrushStroke(Color.RED, true);
    }

    /**
     * When true, back on an empty pending list clears everything and calls
     * Dimensions.updateBitmapScale. It also keeps activate from reporting at once.
     */
    boolean applied;
    /**
     * Runs on the first draw after construction or deactivate. It turns painting on, gives the
     * zoomer the scaled bitmap's size and the view, and starts a fresh, cleared red stroke.
     */
    private void initEditing() {
        paintSwitch.setChecked(true);
        contourDetector.initViewWithCaller(PhotoEditorView.instance, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), PhotoEditorView.photoContour, CallerScreen.PHOTO_EDITOR_PAINT);

        currentStroke = new BrushStroke(Color.RED, true);
        currentStroke.clear();

        // areas outside the image, filled black in draw
        if (PhotoEditorView.photoContour.viewAspect > PhotoEditorView.photoContour.imageAspect) {
            // Bands above and below the image, split at transform.origin.y.
            touchRects[0].set(0, 0, PhotoEditorView.instance.getWidth(), PhotoEditorView.photoContour.transform.origin.y);
            // For example, view height 1000, origin.y 100 and fittedHeight 800 give bands from 0
            // to 100 and from 900 to 1000.
            touchRects[1].set(0, PhotoEditorView.photoContour.transform.origin.y + PhotoEditorView.photoContour.fittedHeight, PhotoEditorView.instance.getWidth(), PhotoEditorView.instance.getHeight());
        } else {
            // Otherwise the bands lie left and right of the image, split at transform.origin.x.
            touchRects[0].set(0, 0, PhotoEditorView.photoContour.transform.origin.x, PhotoEditorView.instance.getHeight());
            // For example, view width 1000, origin.x 50 and fittedWidth 900 give bands from 0 to
            // 50 and from 950 to 1000.
            touchRects[1].set(PhotoEditorView.photoContour.transform.origin.x + PhotoEditorView.photoContour.fittedWidth, 0, PhotoEditorView.instance.getWidth(), PhotoEditorView.instance.getHeight());
        }
    }

    /**
     * Removes the newest stroke and makes the one before it current. With three strokes, index 1
     * becomes current and index 2 is removed; with one or none, a new red stroke is current.
     */
    private void popLastStroke() {
        synchronized (strokes) {
            if (strokes.size() > 1) {
                currentStroke = (BrushStroke) strokes.get(strokes.size() - 2);
            } else {
                currentStroke = new BrushStroke(Color.RED, true);
            }
            if (strokes.size() > 0)
                strokes.remove(strokes.size() - 1);
        }
    }

    /**
     * Maps view coordinates into scaledBitmap, for example width 1000 over fittedWidth 500 gives
     * scaleX 2, and origin.x 40 gives dx -80. Each stroke records its clip rect so the same
     * mapping can be repeated later.
     */
    final void drawStrokes() {
        // The canvas wraps scaledBitmap, so the strokes land in its pixels rather than on screen.
        Canvas canvas = new Canvas(Dimensions.scaledBitmap);
        if(contourDetector.zoomedIn) {
            // When zoomed, the target span is visibleRect rather than the whole bitmap. Width 250
            // over fittedWidth 500 gives scaleX 0.5, and with origin.x 40 and left 100, dx is -20
            // + 100 = 80.
            float scaleX = contourDetector.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth;
            float scaleY = contourDetector.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight;
            float dx = (-PhotoEditorView.photoContour.transform.origin.x) * scaleX + contourDetector.visibleRect.left;
            float dy = (-PhotoEditorView.photoContour.transform.origin.y) * scaleY + contourDetector.visibleRect.top;

            for (BrushStroke s : (List<BrushStroke>)strokes) {
                s.drawScaled(canvas, scaleX, scaleY, dx, dy);
                s.setClipRect(contourDetector.visibleRect);
            }
        } else {
            float scaleX = (float)Dimensions.scaledBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
            float scaleY = (float)Dimensions.scaledBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;
            float dx = (-PhotoEditorView.photoContour.transform.origin.x) * scaleX;
            float dy = (-PhotoEditorView.photoContour.transform.origin.y) * scaleY;

            for (BrushStroke s : (List<BrushStroke>)strokes) {
                s.drawScaled(canvas, scaleX, scaleY, dx, dy);
                // A null clip rect tells drawAllStrokesToBitmap to use the full-image mapping for
                // this stroke.
                s.setClipRect(null);
            }
        }
    }
    /**
     * Replays every committed stroke into mainBitmap. The loop variable named strokes shadows the
     * field, so pending strokes are not drawn here.
     */
    final void drawAllStrokesToBitmap() {
        Canvas canvas = new Canvas(Dimensions.mainBitmap);
        for (List<BrushStroke> strokes : (List<List<BrushStroke>>) completedStrokes) {
            for (BrushStroke s : (List<BrushStroke>)strokes) {
                RectF clipRect = s.clipRect;
                float scaleX, scaleY;
                float dx, dy;
                // A stored clip rect means the stroke was mapped while zoomed. The scaledBitmap
                // mapping is rebuilt as in drawStrokes, then every term is multiplied by the
                // mainBitmap-to-scaledBitmap size ratio. With widths 4000 and 1000 the ratio is 4,
                // so scaleX 0.5 becomes 2 and dx 80 becomes 320.
                if(clipRect!=null) {
                    scaleX = clipRect.width() / PhotoEditorView.photoContour.fittedWidth;
                    scaleY = clipRect.height() / PhotoEditorView.photoContour.fittedHeight;
                    dx = (-PhotoEditorView.photoContour.transform.origin.x) * scaleX + clipRect.left;
                    dy = (-PhotoEditorView.photoContour.transform.origin.y) * scaleY + clipRect.top;

                    s.drawScaled(canvas,
                            ((float)Dimensions.mainBitmap.getWidth() / Dimensions.scaledBitmap.getWidth()) * scaleX,
                            ((float)Dimensions.mainBitmap.getHeight() / Dimensions.scaledBitmap.getHeight()) * scaleY,
                            ((float)Dimensions.mainBitmap.getWidth() / Dimensions.scaledBitmap.getWidth()) * dx,
                            ((float)Dimensions.mainBitmap.getHeight() / Dimensions.scaledBitmap.getHeight()) * dy);
                }
                else {
                    // Without a clip rect, the fitted image maps straight onto mainBitmap, as
                    // drawStrokes does for scaledBitmap.
                    scaleX = (float)Dimensions.mainBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
                    scaleY = (float)Dimensions.mainBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;
                    dx = (-PhotoEditorView.photoContour.transform.origin.x) * scaleX;
                    dy = (-PhotoEditorView.photoContour.transform.origin.y) * scaleY;
                    s.drawScaled(canvas, scaleX, scaleY, dx, dy);
                }
            }
        }
    }


    /**
     * Tracks which text applyLabel shows, so setText runs only when the label must change.
     */
    boolean isPainting;
    private boolean initialized;
    TextView applyLabel;
    /**
     * Clearing initialized makes the next draw run initEditing again; the switch and toolbar are
     * shown.
     */
    @Override
    public void deactivate() {
        initialized = false;
        paintSwitch.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
    }
    @Override
    public void draw(Canvas canvas) {
        if (!initialized) {
            initEditing();
            initialized = true;
        }

        // Strokes are drawn in view coordinates over either the zoomed overview or the full scaled
        // bitmap.
        if(contourDetector.zoomedIn) {
            contourDetector.drawOverview(Dimensions.scaledBitmap, canvas, PhotoEditorView.photoContour.fullRect, PhotoEditorView.photoContour.insetRect);
            synchronized (strokes) {
                for (BrushStroke s : (List<BrushStroke>) strokes) {
                    s.draw(canvas);
                }
            }
        } else {
            canvas.drawBitmap(Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, null);
            synchronized (strokes) {
                for (BrushStroke s : (List<BrushStroke>) strokes) {
                    s.draw(canvas);
                }
            }
        }
        // The bands are drawn after the strokes, so any part of a stroke outside the image is
        // covered in black.
        for (int i = 0; i < touchRects.length; i++) canvas.drawRect(touchRects[i], paint);

        // The label switches to printMarkerToBitmap once painting starts, and back to Apply only
        // after the mode has left PAINT and no pending strokes remain. Because ACTION_UP resets
        // the mode, the label stays until strokes is emptied.
        if (mode == ToolMode.PAINT) {
            if(!isPainting) {
                isPainting = true;
                applyLabel.setText(R.string.printMarkerToBitmap);
            }
        } else {
            if (strokes.isEmpty()) {
                if (isPainting) {
                    isPainting = false;
                    applyLabel.setText(R.string.Apply);
                }
            }
        }
    }


    ApplyListener listener;
    @Override
    public void setResultListener(ApplyListener listener) {
        this.listener = listener;
    }


    /**
     * Back first removes the newest pending stroke while any stroke has content. Once all are
     * empty and a result was applied, it clears every stroke and calls updateBitmapScale.
     * Otherwise it returns false so the key passes on.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        boolean r = false;
        if (i == KeyEvent.KEYCODE_BACK) {
            if (!isAllStrokesDone()) {
                removeLastStroke();
                PhotoEditorView.instance.invalidate();
                r = true;
            } else  if(applied) {
                clearAll();
                Dimensions.updateBitmapScale();
                applied = false;
                PhotoEditorView.instance.invalidate();
                r = true;
            }
        }

        return r;
    }


    /**
     * Reused for pinch input so that each move avoids an allocation.
     */
    Vec2 tempPoint = new Vec2();
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        int pId;
        boolean result = false;
        pointerCount = motionEvent.getPointerCount();
            // Every event reaches the gesture detector first, whichever case follows.
            gestureDetector.onTouchEvent(motionEvent);
            pId = motionEvent.getActionIndex();
            Vec2 point;
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pointers[0].activeIndex = pId;
                    pointers[0].isTracking = true;
                    pointers[0].pointA.set(motionEvent.getX(pId), motionEvent.getY(pId));
                    // upTime holds the first finger's press time; later cases time the second
                    // finger and the release against it.
                    pointers[0].upTime = System.currentTimeMillis();
                    // With painting on, a copy of currentStroke is appended, made current and
                    // started at the press point.
                    if (paintSwitch.isChecked()) {
                        strokes.add(new BrushStroke(currentStroke));
                        currentStroke = (BrushStroke) strokes.get(strokes.size() - 1);
                        currentStroke.path.moveTo(motionEvent.getX(pId), motionEvent.getY(pId));
                    }
                    mode = ToolMode.NOT_DEFINED;
                    result = true;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (pointerCount < 3) {
                        if (paintSwitch.isChecked()) {
                            // For example, a second finger 100 ms after the first press discards
                            // the stroke just begun and zooms; at 200 ms the gesture stays PAINT.
                            if(System.currentTimeMillis() - pointers[0].upTime < tapTimeoutMs) {
                                popLastStroke();
                                mode = ToolMode.ZOOM;
                            } else {
                                mode = ToolMode.PAINT;
                            }
                        } else {
                            mode = ToolMode.ZOOM;
                        }
                        for (int i = 0; i < pointers.length; i++) {
                            if (!pointers[i].isTracking) {
                                // Takes the first free slot. When the new finger has index 0, the
                                // finger already down moves to index 1, so the other slot is
                                // updated to match.
                                if (pId == 0) pointers[1 - i].activeIndex = 1;
                                pointers[i].activeIndex = pId;
                                pointers[i].isTracking = true;
                                pointers[i].pointA.set(motionEvent.getX(pId), motionEvent.getY(pId));
                                break;
                            }
                        }
                    }
                    result = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A single finger held past 150 ms settles the gesture as PAINT.
                    if (paintSwitch.isChecked() && pointerCount == 1 && mode == ToolMode.NOT_DEFINED) {
                        if(System.currentTimeMillis() - pointers[0].upTime > tapTimeoutMs)
                            mode = ToolMode.PAINT;
                    }
                    for (int i = 0; i < pointers.length; i++) {
                        if (pointers[i].isTracking && pointers[i].isFirst) {
                            if (paintSwitch.isChecked()) {
                                // With painting on, ZOOM pinches around the midpoint of both
                                // slots' pointA and keeps visibleRect clamped. PAINT and
                                // NOT_DEFINED extend currentStroke, so with two tracked fingers in
                                // PAINT both feed the same path.
                                if(mode == ToolMode.ZOOM) {
                                    tempPoint.set(motionEvent.getX(pointers[i].activeIndex), motionEvent.getY(pointers[i].activeIndex));
                                    contourDetector.applyPinchTransform(pointers[i], pointers[0].pointA.sum(pointers[1].pointA).dividedBy(2), tempPoint);
                                    PhotoEditorView.photoContour.clampRect(contourDetector.visibleRect, pointers[i].pointB);
                                } else
                                    drawSegment(motionEvent.getX(pointers[i].activeIndex), motionEvent.getY(pointers[i].activeIndex), pointers[i], false);
                            } else {
                                // With painting off, two fingers pinch; otherwise the finger pans
                                // the visible area.
                                if (mode == ToolMode.ZOOM && pointerCount==2) {
                                    tempPoint.set(motionEvent.getX(pointers[i].activeIndex), motionEvent.getY(pointers[i].activeIndex));
                                    contourDetector.applyPinchTransform(pointers[i], pointers[0].pointA.sum(pointers[1].pointA).dividedBy(2), tempPoint);
                                    PhotoEditorView.photoContour.clampRect(contourDetector.visibleRect, pointers[i].pointB);
                                } else {
                                    point = new Vec2(motionEvent.getX(pointers[i].activeIndex), motionEvent.getY(pointers[i].activeIndex));
                                    // count translation vector.
                                    pointers[i].pointB.copyFrom(point.difference(pointers[i].pointA));
                                    pointers[i].pointA.copyFrom(point);

                                    // Converts the view delta into visibleRect units. For example,
                                    // width 500 over fittedWidth 1000 halves the move.
                                    pointers[i].pointB.scaleXY(contourDetector.visibleRect.width()/PhotoEditorView.photoContour.fittedWidth, contourDetector.visibleRect.height()/PhotoEditorView.photoContour.fittedHeight);
                                    contourDetector.panBy(pointers[i].pointB);
                                    PhotoEditorView.photoContour.clampRect(contourDetector.visibleRect, pointers[i].pointB);
                                }
                            }
                            PhotoEditorView.instance.invalidate();
                        }
                    }
                    result = true;
                    break;
                case MotionEvent.ACTION_UP:
                    // A release within 150 ms of the press drops the stroke that press started, so
                    // a tap leaves no mark.
                    if (paintSwitch.isChecked() && (mode == ToolMode.PAINT || mode == ToolMode.NOT_DEFINED)) {
                        if(System.currentTimeMillis() - pointers[0].upTime < tapTimeoutMs)
                            popLastStroke();
                    }
                    mode = ToolMode.NOT_DEFINED;
                    // Both slots are freed because no finger remains.
                    if (pointers[0].isTracking) pointers[0].reset();
                    if (pointers[1].isTracking) pointers[1].reset();
                    PhotoEditorView.instance.invalidate();
                    result = true;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    if (pointerCount < 3) {
                        for (int i = 0; i < pointers.length; i++) {
                            // The lifted finger's slot is freed. When index 0 lifts, the remaining
                            // finger becomes index 0, so slot 1 is set to 0.
                            if (pointers[i].activeIndex == pId) {
                                pointers[i].reset();
                                if (pId == 0) pointers[1].activeIndex = 0;
                                break;
                            }
                        }
                    }
                    result = true;
                    break;
            }

        return result;
    }


    /**
     * Hides the paint switch and the toolbar.
     */
    @Override
    public void reset() {
        paintSwitch.setVisibility(View.INVISIBLE);
        toolbar.setVisibility(View.INVISIBLE);
    }
    /**
     * In painting state RefreshTask runs. With no pending content and nothing applied, the result
     * is reported at once; otherwise PrintTask runs.
     */
    @Override
    public void activate() {
        if(isPainting) {
            new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if(isAllStrokesDone()&&!applied) {
            listener.onApplyFinished(1);
        } else {
            new PrintTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
