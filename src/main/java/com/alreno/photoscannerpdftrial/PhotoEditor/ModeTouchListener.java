/*
 * Handles the editor's mode button. On release, if the static busy flag is set, it clears the flag
 * and starts the task matching the shared editor state: render for MAIN_MENU, save for SHARE_VIEW,
 * filter for PAGER. With the flag clear it just finishes the activity.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ModeTouchListener implements View.OnTouchListener {
    final PhotoEditorActivity pea;

    ModeTouchListener(PhotoEditorActivity a){
        pea = a;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(pea.getResources().getColor(R.color.pushBtn));
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);

                // ProcessingTask sets busy in onPreExecute. Clearing the flag before starting a
                // task means a second tap finishes the activity instead of starting the task
                // again.
                if(PhotoEditorActivity.busy) {
                    PhotoEditorActivity.busy = false;
                    switch (PhotoEditorActivity.sharedState){
                        case MAIN_MENU: pea.startRenderTask(); break;
                        case SHARE_VIEW: pea.startSaveTask(); break;

                        case PAGER: pea.startFilterTask(); break;
                    }
                }
                else
                    pea.finishActivity();

                break;
            }
            default: result = false;
        }
        return result;
    }
}
