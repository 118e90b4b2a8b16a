/*
 * Handles touches on the buy button. A press highlights it and arms MainScreen's exit flag when
 * edit mode is off. A release logs an event, opens the buy-pro dialog and sets the background to
 * the gray top-of-docs color.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class GalleryViewBuyTouchListener implements View.OnTouchListener {
    final GalleryView view;

    GalleryViewBuyTouchListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean result = true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // exitArmed is only set here, on press; the release does not clear it.
                if (!EditModeView.active)
                    MainScreen.exitArmed = true;
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                MainScreen.logFlurryEvent("Buy btn click from general menu");
                view.showBuyProDialog();
                // The release color is the gray resource, not black as in the other buttons.
                v.setBackgroundColor(view.getResources().getColor(R.color.grayTopOfDocsTransparent));
                break;
            default:
                result = false;
        }

        return result;
    }
}
