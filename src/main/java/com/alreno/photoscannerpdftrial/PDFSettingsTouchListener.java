/*
 * Makes a touched control act as a close button for the PDF settings panel: pressing tints the
 * control with the pushBtn color, and releasing clears the tint and hides the whole
 * PDFSettingsView. Only down and up are handled, and any other action returns false.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class PDFSettingsTouchListener implements View.OnTouchListener {

    final PDFSettingsView view;

    PDFSettingsTouchListener(PDFSettingsView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean result = false;
        switch (event.getAction()) {

            //touch down code
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(view.getResources().getColor(R.color.pushBtn));

                result = true;
                break;
            }

            //touch up code
            case MotionEvent.ACTION_UP: {

                v.setBackgroundColor(Color.TRANSPARENT);

                view.setVisibility(View.INVISIBLE);

                result = true;
            }
            break;
        }

        return result;
    }
}
