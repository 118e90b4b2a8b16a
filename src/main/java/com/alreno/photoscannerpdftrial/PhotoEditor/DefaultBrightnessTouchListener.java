/*
 * Gives a press-style button its behaviour: the view is tinted with pushBtn while held. On release
 * it is made transparent, LightingTool.resetContrast puts the brightness seek bar back at 50 and
 * zeroes contrast, and the editor view redraws.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class DefaultBrightnessTouchListener implements View.OnTouchListener {
    final LightingTool tool;
    DefaultBrightnessTouchListener(LightingTool tool) {
        this.tool = tool;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = true;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                break;
            case MotionEvent.ACTION_UP:
                view.setBackgroundColor(Color.TRANSPARENT);
                tool.resetContrast();
                PhotoEditorView.instance.invalidate();
                break;
            default:
                // Other actions are left unconsumed, and ACTION_UP still arrives because
                // ACTION_DOWN returned true.
                result = false;
                break;
        }
        return result;
    }

}
