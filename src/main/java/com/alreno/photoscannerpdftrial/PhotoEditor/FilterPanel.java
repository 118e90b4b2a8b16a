/*
 * Drives the filter tool. Labelled buttons in a scroll view pick a FilterType: FilterTouchListener
 * maps a tapped label to an index into filters and starts a FilterApplyTask that previews it on
 * the scaled bitmap. The panel draws that bitmap itself, through its own ImageZoomer when zoomed
 * in. Back reverts to ORIGINAL. Applying reports straight to the listener for ORIGINAL, or runs
 * FilterResetTask to apply the filter to the main bitmap first.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForCheckContour.CallerScreen;
import com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

public class FilterPanel implements RegimeHandler {

    FilterType currentFilter;
    ApplyListener listener;
    /**
     * Set by FilterApplyTask for the length of a preview; taps are ignored while it is true.
     */
    volatile boolean applying;
    private ImageZoomer filterDrawer = new ImageZoomer();
    private HorizontalScrollView scrollView;
    /**
     * Must follow the order of the buttons in the layout, because indexOfFilter returns a button
     * position that is used as an index into this array.
     */
    FilterType filters[] = new FilterType[] {
            FilterType.ORIGINAL,
            FilterType.GRAY,
            FilterType.BW,
            FilterType.BW_FOR_DOC,
            FilterType.ENHANCED
    };
    private View.OnTouchListener touchListener = new FilterTouchListener(this);
    private boolean initialized;

    public FilterPanel(HorizontalScrollView panel) {
        bindScrollView(panel);
        initialized = false;
    }

    // index of the filter button whose label matches s, 0 if none does
    int indexOfFilter(String s) {
        int index = 0;
        LinearLayout layout = ((LinearLayout)scrollView.getChildAt(0));
        // Buttons sit at odd child positions, so i runs 1, 3, 5… while index counts 0, 1, 2…; the
        // label at child 5 gives index 2.
        for(int i=1; i<layout.getChildCount(); i+=2,index++) {
            if(((TextView)(((RelativeLayout) layout.getChildAt(i)).getChildAt(0))).getText().toString().contentEquals(s)) return index;
        }
        return 0;
    }

    private void bindScrollView(HorizontalScrollView pane) {
        scrollView = pane;
        LinearLayout layout = ((LinearLayout)scrollView.getChildAt(0));
        for (int i = 0; i<layout.getChildCount(); i++) {
            // Even children are skipped; only the odd ones are filter buttons.
            if(i%2!=0)
                layout.getChildAt(i).setOnTouchListener(touchListener);
        }
    }

    private void resetPreview() {
        // Rebuilds the panel's own zoomer for the scaled bitmap's current size and clears any
        // previewed filter choice.
        filterDrawer.initViewWithCaller(PhotoEditorView.instance, Dimensions.scaledBitmap.getWidth(), Dimensions.scaledBitmap.getHeight(), PhotoEditorView.photoContour, CallerScreen.PHOTO_EDITOR_FILTERS);
        currentFilter = FilterType.ORIGINAL;
    }

    final void startApplyFilter() {
        new FilterApplyTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void deactivate() {
        initialized = false;
        scrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void draw(Canvas canvas) {
        // deactivate clears initialized, so the first draw after it refits the zoomer and resets
        // the filter to ORIGINAL.
        if(!initialized) {
            resetPreview();
            initialized = true;
        }
        if (filterDrawer.zoomedIn)
            filterDrawer.drawOverview(Dimensions.scaledBitmap, canvas, PhotoEditorView.photoContour.fullRect, PhotoEditorView.photoContour.insetRect);
        else canvas.drawBitmap(Dimensions.scaledBitmap, null, PhotoEditorView.photoContour.insetRect, null);
    }

    @Override
    public void setResultListener(ApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back undoes a previewed filter by previewing ORIGINAL again and consumes the key; it
        // returns false when nothing is previewed, leaving Back to the caller.
        if (currentFilter != FilterType.ORIGINAL) {
            currentFilter = FilterType.ORIGINAL;
            startApplyFilter();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return filterDrawer.handleTouch(event, PhotoEditorView.photoContour);
    }

    @Override
    public void reset() {
        scrollView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void activate() {
        // With no filter chosen there is nothing to commit, so the listener hears at once;
        // otherwise FilterResetTask applies the filter to the main bitmap and reports when done.
        if (currentFilter == FilterType.ORIGINAL) {
            listener.onApplyFinished(1);
        } else (new FilterResetTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
