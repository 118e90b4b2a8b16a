/*
 * Treats the bottom panel as a confirm button: pressing tints it and releasing restores black. On
 * release in FINISH state, with an idle view and a loop not flagged bad, it shows the progress
 * dialog and starts SaveContourTask. A bad loop or a busy view gets a short toast instead. Touch
 * actions other than down and up return false, so they are not consumed.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

class ConfirmTouchListener implements View.OnTouchListener{
    final CheckContourActivity activity;

    ConfirmTouchListener(final CheckContourActivity activity) {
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
                    {
                        // The model's isLoopBad flag blocks saving and shows a message instead.
                        if(activity.contourView.model.isLoopBad)
                            SingleToast.show(activity.contourView.getContext(), activity.contourView.getContext().getString(R.string.messageBadLoop), Toast.LENGTH_SHORT);
                        else {
                            activity.progressDialog.show();
                            new SaveContourTask(this).execute();
                        }
                    }else SingleToast.show(activity.contourView.getContext(), "waiting...", Toast.LENGTH_SHORT);
                }break;
            default:
                result = false;
        }
        return result;
    }
}
