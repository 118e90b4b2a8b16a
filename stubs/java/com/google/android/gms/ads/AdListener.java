// Stand-in for outside code: com.google.android.gms.ads.AdListener (Google Mobile Ads, not served).
// No ad ever loads, so nothing calls these callbacks from the stand-in side.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
