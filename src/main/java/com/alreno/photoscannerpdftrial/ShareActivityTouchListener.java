/*
 * Gives a share-screen button pressed feedback. On release it returns to the main screen in
 * SHARE_VIEW mode and finishes the activity in every other mode.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ShareActivityTouchListener implements View.OnTouchListener {
    final ShareDocumentActivity activity;

    ShareActivityTouchListener(ShareDocumentActivity aShareDocumentActivity) {
        this.activity = aShareDocumentActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        // Only down and up are consumed; every other action returns false and changes nothing.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                // The highlight is cleared before leaving so the button is never shown pressed
                // again when this screen is revisited.
                v.setBackgroundColor(0);
                if(ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW){
                    activity.goBackToMain();
                }
                else{
                    activity.finish();
                }


                handled = true;
                break;
            default:
                break;
        }
        return handled;
    }
}
