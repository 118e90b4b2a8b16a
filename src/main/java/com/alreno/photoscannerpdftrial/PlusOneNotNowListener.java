/*
 * Logs a "Plus one not now" analytics event and cancels the prompt dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * "Not now" of the +1 prompt: closes it.
 */
class PlusOneNotNowListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;

    PlusOneNotNowListener(GalleryView gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainScreen.logFlurryEvent("Plus one not now");
        // cancel() rather than dismiss() also fires the dialog's cancel listener, if one is set.
        dialog.cancel();
    }
}
