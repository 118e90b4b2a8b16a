/*
 * Provides the painting mode of the photo editor. Single-finger drags draw BrushStroke paths in
 * view coordinates, while pinches, double taps through ZoomGestureListener2, and drags with the
 * paint switch off move the zoomed viewport held in contourZoom. onTouchEvent decides paint or
 * zoom for each gesture from currentMode and a 150 ms tap window, and draw paints the image, the
 * live strokes and the black bars. Strokes collect in strokes and are saved as groups into
 * strokeHistory. Two render methods burn strokes or saved groups into scaledBitmap and mainBitmap,
 * and activate hands off to RenderTask or SaveTask, or reports to the listener.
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

public class PaintEditorTool implements RegimeHandler {
    private LinearLayout toolbar;
    private Switch paintSwitch;
    private RelativeLayout undoButton;
    private RelativeLayout applyButton;
    private Paint strokePaint;
    TextView applyLabel;

    ImageZoomer contourZoom = new ImageZoomer();
    private GestureDetector gestureDetector;
    /**
     * Two view rectangles outside the fitted image; initEditing sets them and draw fills them
     * black over everything else.
     */
    private RectF[] blankAreas = new RectF[2];

    /**
     * Pointer count of the latest touch event, refreshed at the start of onTouchEvent.
     */
    int pointerCount = 0;
    /**
     * Tracking slots for at most two fingers: activeIndex is the MotionEvent pointer index, pointA
     * the last position and pointB the last movement.
     */
    private TouchState[] pointers = new TouchState[2];
    /**
     * NOT_DEFINED from finger down until the gesture is classified, then PAINT or ZOOM; ACTION_UP
     * sets it back to NOT_DEFINED.
     */
    EditMode currentMode;
    /**
     * markerHintShown tracks whether applyLabel shows the printMarkerToBitmap text and makes
     * activate choose RenderTask; when hasPendingEdits is set, the back key discards everything
     * and activate saves.
     */
    boolean markerHintShown, hasPendingEdits;

    /**
     * Stroke that receives path points; each new stroke on ACTION_DOWN is built from it with the
     * BrushStroke copy constructor.
     */
    BrushStroke currentStroke;
    /**
     * Strokes of the current group in drawing order; draw and undoLastStroke lock on this list.
     */
    List<BrushStroke> strokes = new ArrayList<>();
    /**
     * Saved groups; each entry is the very list object that was strokes when saveStrokeGroup ran.
     */
    List<List<BrushStroke>> strokeHistory = new ArrayList<>();

    /**
     * A finger that lifts, or is joined by a second finger, within this many milliseconds of going
     * down counts as a tap or zoom, and its provisional stroke is undone.
     */
    private final short tapTimeoutMs = 150;
    /**
     * False until draw has run initEditing; deactivate clears it so the next frame initialises
     * again.
     */
    private boolean layoutReady;
    Vec2 zoomCenter = new Vec2();

    ApplyListener listener;

    /**
     * Appends a line to currentStroke's path, stores the finger's movement in pointB and its new
     * position in pointA; the boolean argument is not read.
     */
    private void extendStroke(float x, float y, TouchState pointer, boolean unusedFlag) {
        currentStroke.path.lineTo(x, y);
        pointer.pointB.set(x-pointer.pointA.x, y-pointer.pointA.y);
        pointer.pointA.set(x, y);
    }

    /**
     * Needs PhotoEditorView.instance and PhotoEditorActivity.instance set beforehand; strokePaint
     * is opaque black and is used only for the blank areas.
     */
    public PaintEditorTool(LinearLayout toolbar) {
        bindViews(toolbar);
        layoutReady = false;
        gestureDetector = new GestureDetector(PhotoEditorView.instance.getContext(), new ZoomGestureListener2(this));

        strokePaint = new Paint(); strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK); strokePaint.setAlpha(255);

        for (int i = 0; i<blankAreas.length; i++)
            blankAreas[i] = new RectF();

        for(int i = 0; i< pointers.length; i++){
            pointers[i] = new TouchState();
            pointers[i].reset();
        }
    }


    private void bindViews(LinearLayout toolbar) {
        this.toolbar = toolbar;
        applyLabel = PhotoEditorActivity.instance.findViewById(R.id.pe_tv_applyBtn_regime);
        // Depends on toolbar child order: child 4 is the apply button and child 6 the undo button.
        applyButton = (RelativeLayout) this.toolbar.getChildAt(4);
        undoButton = (RelativeLayout) this.toolbar.getChildAt(6);
        paintSwitch = PhotoEditorActivity.instance.findViewById(R.id.pe_switch_paint);
        paintSwitch.setOnCheckedChangeListener(new PaintSwitchListener2(this));
        applyButton.setOnTouchListener(new ApplyButtonTouchListener(this));
        undoButton.setOnTouchListener(new UndoButtonTouchListener2(this));
    }


    /**
     * Calls thicken on currentStroke; because later strokes are built from currentStroke, they
     * start from the changed stroke.
     */
    final void applyEdits() {
        currentStroke.thicken();
        PhotoEditorView.instance.invalidate();
    }
    /**
     * Calls thin on currentStroke and redraws; it is triggered by releasing the undo button.
     */
    final void revertEdits() {
        currentStroke.thin();
        PhotoEditorView.instance.invalidate();
    }

    /**
     * True when strokes is empty or every stroke reports isEmpty; returns false at the first
     * stroke that does not.
     */
    private boolean allStrokesClosed() {
        for(BrushStroke s: strokes){
            if (!s.isEmpty()) return false;
        }
        return true;
    }

    /**
     * Precondition: strokes is non-empty, which holds for its one caller, since allStrokesClosed
     * returns false only when a stroke exists.
     */
    private void removeLastStroke(){
        strokes.remove(strokes.size()-1);
    }


    /**
     * Pushes the list itself into history, then starts a new list, so later drawing cannot alter
     * the saved group; strokes must be non-empty or get(-1) throws.
     */
    final void saveStrokeGroup(){
        strokeHistory.add(strokes);
        currentStroke = new BrushStroke((BrushStroke) strokes.get(strokes.size() - 1));
        strokes = new ArrayList<>();
    }

    final void clearAll() {
        strokeHistory.clear();
        strokes.clear();
        currentStroke = new BrushStroke(-1, false);
    }

    /**
     * Runs from draw, so the view has a size and getWidth and getHeight are valid; it also needs
     * Dimensions.scaledBitmap and photoContour set.
     */
    private void initEditing(){
        paintSwitch.setChecked(true);
        contourZoom.initViewWithCaller(PhotoEditorView.instance, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), PhotoEditorView.photoContour, CallerScreen.PHOTO_EDITOR_ERASER);
        currentStroke = new BrushStroke(-1, false);
        currentStroke.clear();

        // Cover the parts of the view outside the image
        if (PhotoEditorView.photoContour.viewAspect > PhotoEditorView.photoContour.imageAspect){
            // Image fills the width: the bars sit above and below. Example: view height 1920,
            // origin.y 555, fittedHeight 810 gives a top bar 0..555 and a bottom bar 1365..1920.
            blankAreas[0].set(0, 0, PhotoEditorView.instance.getWidth(), (float) PhotoEditorView.photoContour.transform.origin.y);
            blankAreas[1].set(0,(float) PhotoEditorView.photoContour.transform.origin.y + PhotoEditorView.photoContour.fittedHeight, PhotoEditorView.instance.getWidth(), PhotoEditorView.instance.getHeight());
        }
        else{
            // Otherwise the image fills the height, and the bars run from 0 to origin.x and from
            // origin.x + fittedWidth to the view's right edge.
            blankAreas[0].set(0, 0, (float) PhotoEditorView.photoContour.transform.origin.x, PhotoEditorView.instance.getHeight());
            blankAreas[1].set((float) PhotoEditorView.photoContour.transform.origin.x + PhotoEditorView.photoContour.fittedWidth, 0, PhotoEditorView.instance.getWidth(), PhotoEditorView.instance.getHeight());
        }

    }

    /**
     * Removes the newest stroke and makes the one before it current, so strokes [a, b, c] leave
     * current b and list [a, b]; with one stroke or none, current becomes a fresh stroke.
     */
    private void undoLastStroke(){
        synchronized(strokes){
            if (strokes.size() > 1){
                currentStroke = strokes.get(strokes.size()-2);
            }
            else
                currentStroke = new BrushStroke(-1, false);
            if (strokes.size() > 0)
                strokes.remove(strokes.size()-1);
        }
    }

    /**
     * Maps strokes from view coordinates to scaledBitmap pixels. When zoomed, visibleRect is the
     * shown part of the bitmap. Example: fittedWidth 1000, visibleRect width 500 and left 200,
     * origin.x 40 give sX 0.5 and tX 180, so view x 40 lands on bitmap x 200.
     */
    final void renderStrokesToBitmap() {
        // The canvas draws straight into scaledBitmap, so strokes become image pixels.
        // renderHistoryToBitmap reads each stroke's clipRect to choose between these same two
        // transforms.
        Canvas canvas = new Canvas(Dimensions.scaledBitmap);

        if (contourZoom.zoomedIn) {
            float sX = contourZoom.visibleRect.width() / PhotoEditorView.photoContour.fittedWidth;
            float sY = contourZoom.visibleRect.height() / PhotoEditorView.photoContour.fittedHeight;
            float tX = -((float) PhotoEditorView.photoContour.transform.origin.x) * sX;
            tX += contourZoom.visibleRect.left;
            float tY = -((float) PhotoEditorView.photoContour.transform.origin.y) * sY;
            tY += contourZoom.visibleRect.top;

            for(BrushStroke s: strokes) {
                s.drawScaled(canvas, sX, sY, tX, tY);
                s.setClipRect(contourZoom.visibleRect);
            }
        } else {
            // Unzoomed, the whole bitmap spans the displayed image: bitmap width 2000 over
            // fittedWidth 1000 gives sX 2, and origin.x 40 gives tX -80.
            float sX = (float) Dimensions.scaledBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
            float sY = (float) Dimensions.scaledBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;
            float tX = -((float) PhotoEditorView.photoContour.transform.origin.x) * sX;
            float tY = -((float) PhotoEditorView.photoContour.transform.origin.y) * sY;
            for (BrushStroke s : strokes) {
                s.drawScaled(canvas, sX, sY, tX, tY);
                s.setClipRect(null);
            }
        }
    }

    /**
     * Replays every saved group onto mainBitmap, using the scaledBitmap transform times the
     * mainBitmap to scaledBitmap size ratio. Example: mainBitmap 4000 and scaledBitmap 2000 wide,
     * clipRect width 500 and left 200, fittedWidth 1000 and origin.x 40 give sX 0.5 and tX 180,
     * scaled to 1.0 and 360.
     */
    final void renderHistoryToBitmap(){
        Canvas canvas = new Canvas(Dimensions.mainBitmap);
        for (List<BrushStroke> strokeGroup : strokeHistory)
            for(BrushStroke s : strokeGroup) {
                if (s.clipRect != null) {
                    float sX = s.clipRect.width() / PhotoEditorView.photoContour.fittedWidth;
                    float sY = s.clipRect.height() / PhotoEditorView.photoContour.fittedHeight;
                    float tX = -((float) PhotoEditorView.photoContour.transform.origin.x) * sX;
                    tX += s.clipRect.left;
                    float tY = -((float) PhotoEditorView.photoContour.transform.origin.y) * sY;
                    tY += s.clipRect.top;
                    s.drawScaled(canvas, (float) Dimensions.mainBitmap.getWidth() / Dimensions.scaledBitmap.getWidth() * sX,
                            (float) Dimensions.mainBitmap.getHeight() / Dimensions.scaledBitmap.getHeight() * sY,
                            (float) Dimensions.mainBitmap.getWidth() / Dimensions.scaledBitmap.getWidth() * tX,
                            (float) Dimensions.mainBitmap.getHeight() / Dimensions.scaledBitmap.getHeight() * tY);
                }
                else{
                    // With no clipRect the stroke maps over the whole mainBitmap: width 4000 over
                    // fittedWidth 1000 gives sX 4, and origin.x 40 gives tX -160.
                    float sX = (float) Dimensions.mainBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
                    float sY = (float) Dimensions.mainBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;
                    float tX = -((float) PhotoEditorView.photoContour.transform.origin.x) * sX;
                    float tY = -((float) PhotoEditorView.photoContour.transform.origin.y) * sY;
                    s.drawScaled(canvas, sX, sY, tX, tY);
                }
            }
    }

    @Override
    public void deactivate() {
        // Clearing this makes the next draw rerun initEditing, which recomputes the bars and
        // resets currentStroke.
        layoutReady = false;
        paintSwitch.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);

    }

    @Override
    public void draw(Canvas canvas) {
        if (!layoutReady) {
            initEditing();
            layoutReady = true;
        }

        // Strokes are drawn under the lock on strokes because undoLastStroke edits the list under
        // the same lock.
        if (contourZoom.zoomedIn) {
            contourZoom.drawOverview(Dimensions.scaledBitmap, canvas, PhotoEditorView.photoContour.fullRect, PhotoEditorView.photoContour.insetRect);
            synchronized(strokes){
                for(BrushStroke s: strokes)
                    s.draw(canvas);
            }
        } else {
            canvas.drawBitmap(Dimensions.scaledBitmap, null,
                    PhotoEditorView.photoContour.insetRect, null);

            synchronized(strokes){
                for(BrushStroke s: strokes)
                    s.draw(canvas);
            }
        }

        // The bars are drawn last so that stroke parts lying outside the image are covered.
        for(int i=0; i<blankAreas.length; i++)
            canvas.drawRect(blankAreas[i], strokePaint);

        // The label switches to the printMarkerToBitmap text once painting starts, and switches
        // back to Apply only when the mode is not PAINT and strokes is empty.
        if (currentMode == EditMode.PAINT) {
            if (!markerHintShown) {
                markerHintShown = true;
                applyLabel.setText(R.string.printMarkerToBitmap);
            }
        } else{
            if (strokes.isEmpty()) {
                if (markerHintShown) {
                    markerHintShown = false;
                    applyLabel.setText(R.string.Apply);
                }
            }
        }
    }

    @Override
    public void setResultListener(ApplyListener listener) {
        this.listener = listener;
    }

    /**
     * Back first removes the last stroke while any stroke is not empty. Otherwise, with pending
     * edits, it discards all strokes and calls Dimensions.updateBitmapScale. Otherwise it returns
     * false and leaves the key to the caller.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!allStrokesClosed()) {
                removeLastStroke();
                PhotoEditorView.instance.invalidate();
                return true;
            } else if (hasPendingEdits) {
                clearAll();
                Dimensions.updateBitmapScale();
                hasPendingEdits = false;
                PhotoEditorView.instance.invalidate();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        pointerCount = event.getPointerCount();
        // Every event goes to the gesture detector first so that double taps are seen whatever the
        // mode.
        gestureDetector.onTouchEvent(event);
        switch(event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                result = true;
                int ptrIndex = event.getActionIndex();

                // The first finger always takes slot 0; upTime stores the down time, which the 150
                // ms tests later measure from.
                pointers[0].activeIndex = ptrIndex;
                pointers[0].isTracking = true;
                pointers[0].pointA.set(event.getX(ptrIndex), event.getY(ptrIndex));
                pointers[0].upTime = System.currentTimeMillis();
                // The stroke starts right away, before the gesture is known; a quick lift or a
                // quick second finger later removes it with undoLastStroke.
                if (paintSwitch.isChecked()) {
                    strokes.add(new BrushStroke(currentStroke));
                    currentStroke = strokes.get(strokes.size()-1);
                    currentStroke.path.moveTo(event.getX(ptrIndex), event.getY(ptrIndex));
                }

                currentMode = EditMode.NOT_DEFINED;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                result = true;
                ptrIndex = event.getActionIndex();
                // Only the second finger is handled. A second finger within 150 ms of the first
                // while painting drops the provisional stroke and zooms: down at t=0 and second
                // finger at t=100 gives ZOOM, at t=300 gives PAINT.
                if (pointerCount < 3){
                    if (paintSwitch.isChecked()) {
                        if (System.currentTimeMillis() - pointers[0].upTime < tapTimeoutMs) {
                            undoLastStroke();
                            currentMode = EditMode.ZOOM;
                        } else {
                            currentMode = EditMode.PAINT;
                        }
                    }
                    else {
                        currentMode = EditMode.ZOOM;
                    }
                    // The new finger takes the first free slot; if it took pointer index 0, the
                    // other slot moves to index 1. Setting i to the length exits the loop.
                    for (int i=0;i< pointers.length;i++){
                        if (!pointers[i].isTracking){
                            if (ptrIndex == 0)
                                pointers[1 - i].activeIndex = 1;

                            pointers[i].activeIndex = ptrIndex;
                            pointers[i].isTracking = true;
                            pointers[i].pointA.set(event.getX(ptrIndex), event.getY(ptrIndex));
                            i = pointers.length;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                result = true;

                // A single finger still down after 150 ms with no decided mode becomes PAINT.
                if (paintSwitch.isChecked() && pointerCount == 1 && currentMode == EditMode.NOT_DEFINED && System.currentTimeMillis() - pointers[0].upTime > tapTimeoutMs)
                    currentMode = EditMode.PAINT;

                for(int i=0;i< pointers.length; i++) {
                    if (!pointers[i].isTracking || !pointers[i].isFirst)
                        continue;

                    if (paintSwitch.isChecked()) {
                        // While painting, a zoom needs two fingers: applyPinchTransform gets the
                        // slot, the midpoint of both slots' last positions and the current finger
                        // position, and clampRect then gets visibleRect and pointB.
                        if (currentMode == EditMode.ZOOM) {
                            if (pointerCount < 2)
                                continue;
                            zoomCenter.set(event.getX(pointers[i].activeIndex), event.getY(pointers[i].activeIndex));
                            Vec2 twoFingerCenter = (pointers[0].pointA.sum(pointers[1].pointA)).dividedBy(2.f);
                            contourZoom.applyPinchTransform(pointers[i], twoFingerCenter, zoomCenter);
                            PhotoEditorView.photoContour.clampRect(contourZoom.visibleRect, pointers[i].pointB);
                        }
                        else {
                            // This branch also runs in NOT_DEFINED, so the provisional stroke
                            // grows during the first 150 ms.
                            extendStroke(event.getX(pointers[i].activeIndex), event.getY(pointers[i].activeIndex), pointers[i], false);
                        }
                    }
                    else {
                        // With the paint switch off, two fingers pinch-zoom and any other touch
                        // pans the viewport.
                        if (currentMode == EditMode.ZOOM && pointerCount == 2) {
                            zoomCenter.set(event.getX(pointers[i].activeIndex), event.getY(pointers[i].activeIndex));

                            Vec2 twoFingerCenter = (pointers[0].pointA.sum(pointers[1].pointA)).dividedBy(2.f);
                            contourZoom.applyPinchTransform(pointers[i], twoFingerCenter, zoomCenter);
                            PhotoEditorView.photoContour.clampRect(contourZoom.visibleRect, pointers[i].pointB);
                        } else {
                            // Pan: the finger's movement in view pixels is scaled to visibleRect
                            // units, so with visibleRect width 500 over fittedWidth 1000, a 10 px
                            // drag pans 5.
                            Vec2 newA = new Vec2(event.getX(pointers[i].activeIndex), event.getY(pointers[i].activeIndex));
                            pointers[i].pointB.copyFrom(newA.difference(pointers[i].pointA));
                            pointers[i].pointA.copyFrom(newA);

                            pointers[i].pointB.scaleXY(contourZoom.visibleRect.width()/ PhotoEditorView.photoContour.fittedWidth, contourZoom.visibleRect.height()/ PhotoEditorView.photoContour.fittedHeight);
                            contourZoom.panBy(pointers[i].pointB);
                            PhotoEditorView.photoContour.clampRect(contourZoom.visibleRect, pointers[i].pointB);
                        }
                    }
                    PhotoEditorView.instance.invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                result = true;
                ptrIndex = event.getActionIndex();
                // Frees the slot of the lifted finger; if pointer 0 lifted, the remaining finger
                // becomes index 0, since MotionEvent renumbers pointers after one leaves.
                if (pointerCount < 3){
                    for (int i=0;i< pointers.length;i++)
                        if (pointers[i].activeIndex == ptrIndex){
                            pointers[i].reset();
                            if (ptrIndex == 0)
                                pointers[1].activeIndex = 0;

                            i = pointers.length;
                        }
                }
                break;
            case MotionEvent.ACTION_UP:
                result = true;
                // A lift within 150 ms of going down is a tap, so the provisional stroke is
                // removed: down at t=0 and up at t=120 removes it.
                if (paintSwitch.isChecked() && (currentMode == EditMode.PAINT || currentMode == EditMode.NOT_DEFINED) && System.currentTimeMillis() - pointers[0].upTime < tapTimeoutMs)
                    undoLastStroke();

                currentMode = EditMode.NOT_DEFINED;

                if (pointers[0].isTracking)
                    pointers[0].reset();
                if (pointers[1].isTracking)
                    pointers[1].reset();

                PhotoEditorView.instance.invalidate();
                break;
        }

        return result;
    }

    @Override
    public void reset() {
        // Hides the paint switch and toolbar; deactivate makes them visible again.
        paintSwitch.setVisibility(View.INVISIBLE);
        toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void activate() {
        // Three outcomes: a shown marker hint starts RenderTask on the thread pool. All strokes
        // empty with no pending edits reports onApplyFinished(1) at once. Anything else starts
        // SaveTask.
        if (markerHintShown)
            new RenderTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else if(allStrokesClosed() && !hasPendingEdits)
            listener.onApplyFinished(1);
        else
            new SaveTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
