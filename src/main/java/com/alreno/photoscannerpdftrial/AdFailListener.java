/*
 * Ad listener that ignores a successful load and, when an ad fails to load, calls runBatch with 3
 * on the main screen.
 */
package com.alreno.photoscannerpdftrial;

import com.google.android.gms.ads.AdListener;

class AdFailListener extends AdListener {
    final MainScreen mainScreen;

    AdFailListener(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    public void onAdLoaded() {

    }

    public void onAdFailedToLoad(int errorCode) {

        this.mainScreen.runBatch(3);
    }
}
