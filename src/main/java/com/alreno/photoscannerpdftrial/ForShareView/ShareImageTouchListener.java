/*
 * Share button touch handler. A press tints the button, and release restores black and shares the
 * document, but only once the bitmap load has set the state to FINISH.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ShareImageTouchListener implements View.OnTouchListener{
    final ShareImageActivity activity;

    ShareImageTouchListener(ShareImageActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean res=false;
        switch (event.getAction()) {
            // Returning true on ACTION_DOWN is needed, or the view would never receive the
            // matching ACTION_UP.
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                res=true;
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                res=true;

                // Taps made while the bitmap is still loading, or while the screen is waiting to
                // close, only change the tint.
                if(activity.state == ShareViewState.FINISH){
                    activity.shareDocument();
                }
                break;
        }
        return res;
    }

}
