/*
 * Highlights the touched view on press; on release it restores the gray background and asks the
 * gallery to show its main options menu anchored to that view. Press and release are consumed so
 * the release arrives here; other actions are not.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class GalleryMenuTouchListener implements View.OnTouchListener {
    final GalleryView gallery;

    GalleryMenuTouchListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
            }
            return true;
            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(gallery.getResources().getColor(
                        R.color.grayTopOfDocs));
                gallery.showMainOptionsMenu(v);
            }
            return true;
        }
        return false;
    }
}
