package com.alreno.photoscannerpdftrial.Utils;

import android.app.Activity;

import com.alreno.photoscannerpdftrial.MainScreen;
import com.google.android.gms.ads.InterstitialAd;
import com.photomyne.albumscanner.R;

import java.io.File;

/**
 * Image helper of the pager and the photo editor. clearCache() frees what earlier pages left
 * behind (the activity's cache files and unreferenced bitmaps) before a full-size page is decoded.
 * With loadAd set (the editor), the trial also preloads an interstitial for the activity.
 */
public class ImageLoader {

    final Activity activity;
    InterstitialAd interstitialAd;

    public ImageLoader(Activity activity, boolean loadAd) {
        this.activity = activity;
        if (loadAd && (!MainScreen.adsAllowed || !MainScreen.ocrReady)) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(activity.getString(R.string.admob_publisher_inter_id));
            interstitialAd.setAdListener(new AdLoadListener(this));
            if (MainScreen.adRequest != null)
                interstitialAd.loadAd(MainScreen.adRequest);
        }
    }

    public void clearCache() {
        File[] files = activity.getCacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) f.delete();
            }
        }
        System.gc();
    }
}
