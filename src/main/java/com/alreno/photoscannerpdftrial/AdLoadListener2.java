/*
 * Ad listener whose load and failure callbacks are both empty, so attaching it leaves ad events
 * without any effect.
 */
package com.alreno.photoscannerpdftrial;

import com.google.android.gms.ads.AdListener;

class AdLoadListener2 extends AdListener {
    final MainScreen mainScreen;

    AdLoadListener2(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    public void onAdLoaded() {

    }

    public void onAdFailedToLoad(int errorCode) {

    }
}
