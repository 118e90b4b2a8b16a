package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * "Yes" of the +1 prompt: opens the app's store page, as the rate-app button does.
 */
class PlusOneYesListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;

    PlusOneYesListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainScreen.logFlurryEvent("Plus one yes");
        new GalleryViewRateAppClickListener(gallery).onClick(dialog, which);
    }
}
