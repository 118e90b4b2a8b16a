/*
 * Ad listener tied to the OCR text editing screen; both load callbacks are empty, so a load or a
 * failed load changes nothing.
 */
package com.alreno.photoscannerpdftrial;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {
    final EditOCRTextActivity activity;

    AdLoadListener(EditOCRTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }
}
