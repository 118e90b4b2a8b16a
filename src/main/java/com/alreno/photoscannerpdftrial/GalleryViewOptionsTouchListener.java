/*
 * Handles touches on the options button. On release it shows the PDF settings view if it is hidden
 * and hides it if it is shown, except while edit mode is active. A press highlights the button
 * and, outside edit mode, arms MainScreen's exit flag.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class GalleryViewOptionsTouchListener implements View.OnTouchListener {
    final GalleryView view;

    GalleryViewOptionsTouchListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        boolean result = true;

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!EditModeView.active)
                    MainScreen.exitArmed = true;
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                // The background turns black on every release, even in edit mode.
                v.setBackgroundColor(Color.BLACK);
                if (!EditModeView.active){
                    MainScreen.logFlurryEvent("Options btn click from general menu");
                    // findViewById runs on each release. Only when the touched view is the
                    // fourthLine row is the black replaced by transparent.
                    if (v == view.findViewById(R.id.fourthLine))
                        v.setBackgroundColor(view.getResources().getColor(android.R.color.transparent));
                    if (GalleryView.pdfSettingsView.getVisibility() == View.VISIBLE) {
                        // INVISIBLE hides the settings view but keeps its layout space.
                        GalleryView.pdfSettingsView.setVisibility(View.INVISIBLE);
                    } else {
                        GalleryView.pdfSettingsView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                result = false;
        }

        return result;
    }
}
