package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Import: the import menus, the system picker, the JPG browser and the PDF import. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static String titles(Menu menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) s.append(menu.getItem(i).getTitle()).append('|');
        return s.toString();
    }

    @Test
    public void importButtonAndHelloImportOpenTheImportMenu() throws Exception {
        MainScreen screen = AppRunner.start();
        touch(screen.findViewById(R.id.mm_import_btn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        assertEquals("Open PDF|Pictures from gallery|Pictures from folder|", titles(menu.getMenu()));

        touch(GalleryView.helloScreenView.findViewById(R.id.optionsMainActivity));
        PopupMenu hello = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(hello).getOnMenuItemClickListener().onMenuItemClick(hello.getMenu().findItem(R.id.popup_helloscreen_import));
        PopupMenu importMenu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(importMenu != hello);
        assertEquals("Open PDF|Pictures from gallery|Pictures from folder|", titles(importMenu.getMenu()));
    }

    @Test
    public void pickedPhotoOpensInContourCheck() throws Exception {
        MainScreen screen = AppRunner.start();
        touch(GalleryView.helloScreenView.findViewById(R.id.image2));
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        assertEquals(1, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent pick = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = AppRunner.pagePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/page.jpg"), 600, 800, "Imported page");
        shadow.receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivity() != null, 20000));
        Intent next = shadow.getNextStartedActivity();
        assertEquals(CheckContourActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(600, Dimensions.mainBitmap.getWidth());
    }
}
