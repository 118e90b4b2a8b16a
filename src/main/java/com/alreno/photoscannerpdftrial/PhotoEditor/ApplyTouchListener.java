/*
 * Runs the photo editor's apply button. The button shows the pressed color while held and turns
 * black on release. On release it gives the current tool an ApplyCallback and then runs the tool's
 * apply step. When that step reports completion, the callback exits the tool. If the step throws
 * instead, a short toast appears and the tool is exited at once.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

class ApplyTouchListener implements View.OnTouchListener {
    final PhotoEditorActivity activity;

    ApplyTouchListener(PhotoEditorActivity a){
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event){
        boolean result = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);

                // Set before activate, because the handler reports completion through this
                // listener.
                activity.photoView.currentTool.setResultListener(new ApplyCallback(this));
                try {
                    activity.photoView.currentTool.activate();
                }
                catch (Exception exc){
                    SingleToast.show(activity.photoView.getContext(), "Error in apply function", Toast.LENGTH_SHORT);
                    activity.exitTool(activity.photoView.currentTool);
                }
                break;
            }
            // Moves, cancels and other actions are not consumed.
            default: result = false;
        }
        return result;
    }
}
