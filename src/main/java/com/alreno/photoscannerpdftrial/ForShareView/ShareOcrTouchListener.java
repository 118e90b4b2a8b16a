/*
 * Touch handler for the button that closes the OCR screen and the main screen. It tints on press
 * and resets on release. On release it checks the OCR manager first, then requires the FINISH
 * state before closing anything.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ShareOcrTouchListener implements View.OnTouchListener{
    final ShareImageActivity activity;
    ShareOcrTouchListener(ShareImageActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                res = true;
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                res = true;

                // While ocrDone is set, a tap never closes the screens. It only offers the cancel
                // dialog, and only if ocrRunning is also true.
                if(activity.ocrManager.ocrDone){
                    if (activity.ocrManager.ocrRunning)
                        activity.ocrManager.showCancelDialog();
                    break;
                }

                if (activity.state == ShareViewState.FINISH) {
                    // Reached only when ocrDone is false and the bitmap load has finished.
                    activity.closeOcrAndMainScreens();
                }
                break;
        }
        return res;
    }

}
