/*
 * A click handler that opens the cancel-PDF dialog only while MainScreen's gallery view is busy;
 * otherwise the click does nothing. It checks busyFlag on MainScreen.galleryView, not on the view
 * passed in.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;

class GalleryViewPendingClickListener implements View.OnClickListener {
    final GalleryView view;

    GalleryViewPendingClickListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public void onClick(View v) {
        if (MainScreen.galleryView.busyFlag)
            view.showCancelPdfDialog();
    }
}
