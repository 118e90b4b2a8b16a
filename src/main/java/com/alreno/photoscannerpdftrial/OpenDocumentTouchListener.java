/*
 * Touch handler for the document header: a press highlights it, and a release restores the
 * grayTopOfDocs color and calls the gallery view's showHelloOptionsMenu with the touched view.
 * Other actions return false and are not consumed.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class OpenDocumentTouchListener implements View.OnTouchListener {
    final GalleryView galleryView;

    OpenDocumentTouchListener(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;

            }
            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(galleryView.getResources().getColor(R.color.grayTopOfDocs));
                galleryView.showHelloOptionsMenu(view);
                break;
            }
            default:
                return false;

        }
        return true;
    }
}
