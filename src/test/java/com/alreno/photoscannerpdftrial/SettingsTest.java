package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The settings panel, the store dialog, the ads and the trial marks. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void explore() throws Exception {
        MainScreen screen = AppRunner.start();
        View options = MainScreen.galleryView.findViewById(R.id.mm_options_btn);
        touch(options);
        AppRunner.idle(300);
        System.out.println("panel " + GalleryView.pdfSettingsView.getVisibility() + " shown " + GalleryView.pdfSettingsView.isShown()
                + " " + GalleryView.pdfSettingsView.getWidth() + "x" + GalleryView.pdfSettingsView.getHeight());
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "i5_panel");
        System.out.println("banner " + MainScreen.bannerAdView.getWidth() + "x" + MainScreen.bannerAdView.getHeight() + " parent " + MainScreen.bannerAdView.getParent());
    }
}
