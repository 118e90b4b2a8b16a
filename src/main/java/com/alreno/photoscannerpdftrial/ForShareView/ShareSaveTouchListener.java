/*
 * Save button touch handler on the share screen. It tints on press, and on release saves
 * Dimensions.mainBitmap as a scanned image and returns to the main screen. Both steps are gated by
 * the OCR manager flags and the FINISH state.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;
import com.photomyne.albumscanner.R;

class ShareSaveTouchListener implements View.OnTouchListener{
    final ShareImageActivity activity;
    ShareSaveTouchListener(ShareImageActivity activity){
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

                // While ocrDone is true the save is blocked; if OCR is also running, the user is
                // offered the cancel dialog instead.
                if(activity.ocrManager.ocrDone){
                    if (activity.ocrManager.ocrRunning)
                        activity.ocrManager.showCancelDialog();
                    break;
                }

                if (activity.state == ShareViewState.FINISH) {
                    // The save comes before openMainScreen, so the current bitmap is written
                    // before the screen is left.
                    CameraImageUtils.saveScannedImage(Dimensions.mainBitmap, true);
                    activity.openMainScreen();
                }
                break;
        }
        return res;
    }

}
