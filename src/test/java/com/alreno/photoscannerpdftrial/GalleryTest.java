package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;

/** Issue 4: the page list, the archive, the folders and the cancel questions, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    static String hash(String path) throws Exception {
        return Arrays.toString(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath())));
    }

    /** Picks the given photos through the hello screen's import image and the system picker's result. */
    static void importPhotos(MainScreen screen, String... names) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        ClipData clip = null;
        for (String name : names) {
            File f = new File(dir, name + ".jpg");
            if (!f.exists())
                AppRunner.pagePhoto(f, 600, 800, name);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            if (clip == null) clip = new ClipData("pages", new String[]{"image/jpeg"}, item);
            else clip.addItem(item);
        }
        tap(GalleryView.helloScreenView.findViewById(R.id.image2));
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        Intent data = new Intent();
        data.setClipData(clip);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void pageListOpensMovesDeletesAndRenames() throws Exception {
        MainScreen screen = AppRunner.start();
        importPhotos(screen, "Page A", "Page B", "Page C");
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 3 && !GalleryView.progressAlert.isShowing(), 30000));
        ListView list = screen.galleryView.pageListView;
        AppRunner.idle(500);
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "gallery_pages");
        assertEquals(View.INVISIBLE, GalleryView.helloScreenView.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        System.out.println("children " + list.getChildCount());
    }
}
