/*
 * Touch handler for the items of an aspect-ratio pop-up menu in the perspective editor. The
 * pressed item is tinted, and releasing reads the item's label, turns it into a ratio index and
 * applies it.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

//touch listener for a menu pop-up
class MenuTouchListener implements View.OnTouchListener {

    final PerspectiveEditor The;

    MenuTouchListener(PerspectiveEditor The) {
        this.The = The;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Only the listed actions return true; any other action falls through and reports false.
        boolean result = false;

        switch (e.getAction()) {
            // Returning true here is what makes the view keep delivering MOVE and UP for this
            // gesture.
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                result = true;
                break;
            }
            case MotionEvent.ACTION_MOVE:{
                // Movement, scroll, cancel and hover all restore black without choosing anything,
                // so only a release picks a ratio.
                v.setBackgroundColor(Color.BLACK);
                result = true;
                break;
            }
            case MotionEvent.ACTION_SCROLL:{
                v.setBackgroundColor(Color.BLACK);
                result = true;
                break;
            }
            case MotionEvent.ACTION_CANCEL:{
                v.setBackgroundColor(Color.BLACK);
                result = true;
                break;
            }
            case MotionEvent.ACTION_HOVER_ENTER:{
                v.setBackgroundColor(Color.BLACK);
                result = true;
                break;
            }
            case MotionEvent.ACTION_HOVER_MOVE:{
                v.setBackgroundColor(Color.BLACK);
                result = true;
                break;
            }
            case MotionEvent.ACTION_HOVER_EXIT:{
                v.setBackgroundColor(Color.BLACK);
                result = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                // The item view must be a RelativeLayout whose first child is a TextView; any
                // other layout makes these casts throw ClassCastException.
                RelativeLayout menuItem = (RelativeLayout)v;
                TextView textView = (TextView)menuItem.getChildAt(0);
                String ratioName = textView.getText().toString();
                // The displayed label text, not a stored id, is what findRatioIndex receives, so
                // renaming a menu label changes the lookup.
                int ratioIndex = The.findRatioIndex(ratioName);
                The.setRatio(ratioIndex);
                result = true;
                break;
            }
        }

        return result;
    }
}
