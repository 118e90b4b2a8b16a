/*
 * Gives filter buttons press feedback and, on release, picks the filter named by the button's
 * label and starts its preview.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class FilterTouchListener implements View.OnTouchListener {
    final FilterPanel panel;
    FilterTouchListener(FilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //set background color
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                return true;
            // These events only restore the black background; a filter is chosen on ACTION_UP
            // alone.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_SCROLL:
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_EXIT:
                v.setBackgroundColor(Color.BLACK);
                return true;
            case MotionEvent.ACTION_UP:
                //unset background color
                v.setBackgroundColor(Color.BLACK);
                //preview or apply
                if (panel.applying) return true;
                // The button's first child is its label; a label with no match falls back to index
                // 0, which is ORIGINAL.
                String s = ((TextView)((RelativeLayout) v).getChildAt(0)).getText().toString();
                panel.currentFilter = panel.filters[panel.indexOfFilter(s)];
                panel.startApplyFilter();
                return true;
        }
        return false;
    }
}
