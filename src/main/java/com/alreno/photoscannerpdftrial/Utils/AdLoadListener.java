/*
 * Ad listener holding an ImageLoader; its loaded and failed callbacks are empty, so ad events do
 * nothing.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {

    final ImageLoader owner;

    AdLoadListener(ImageLoader owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int error) {
    }
}
