/*
 * OK-button handler for the please-connect alert of GalleryViewRateAppClickListener. Its onClick
 * is empty, so OK only dismisses the alert.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class GalleryViewInternetAlertListener implements DialogInterface.OnClickListener {
    final GalleryViewRateAppClickListener parent;

    GalleryViewInternetAlertListener(GalleryViewRateAppClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
