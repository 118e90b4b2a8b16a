/*
 * Waits a given number of seconds on a background thread, then on the UI thread builds a fresh ad
 * request and loads it into the shared static banner view.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;

import com.google.android.gms.ads.AdRequest;

class AdRequestTask extends AsyncTask<Void, Void, Void> {

    final MainScreen mainScreen;
    private final int seconds;

    AdRequestTask(MainScreen mainScreen, int seconds) {
        this.mainScreen = mainScreen;
        this.seconds = seconds;
    }

    protected Void doInBackground(Void... params) {
        // Seconds become milliseconds, e.g. 5 gives 5000; an interrupt or any other exception just
        // ends the wait early, and the ad still loads afterwards.
        try { Thread.sleep(this.seconds * 1000);  } catch (Exception e) { }
        return null;
    }

    protected void onPostExecute(Void result) {
        // Test mode adds a test device id; either way the request is kept in the static field
        // before loading.
        if (MainScreen.useTestAds) {
            MainScreen.adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        } else {
            MainScreen.adRequest = new AdRequest.Builder().build();
        }
        MainScreen.bannerAdView.loadAd(MainScreen.adRequest);
    }
}
