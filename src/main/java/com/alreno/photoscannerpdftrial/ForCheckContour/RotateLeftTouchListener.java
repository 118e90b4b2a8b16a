/*
 * Handles the rotate-left button: pressing tints it and releasing restores black. On release in
 * FINISH state with an idle contour view, it calls the view's rotateRight, which starts the
 * rotator with false. A busy view gets a short toast instead. Actions other than down and up
 * return false so they are not consumed.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

class RotateLeftTouchListener implements View.OnTouchListener {
    final CheckContourActivity activity;

    RotateLeftTouchListener(final CheckContourActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean result = true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(activity.getResources().getColor(R.color.pushBtn));
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);
                if (activity.state == CheckState.FINISH) {
                    if(!activity.contourView.isBusy())
                        activity.contourView.rotateRight();
                    else
                        SingleToast.show(activity.contourView.getContext(), "waiting...", Toast.LENGTH_SHORT);
                }
                break;
            default:
                result = false;
        }
        return result;
    }
}
