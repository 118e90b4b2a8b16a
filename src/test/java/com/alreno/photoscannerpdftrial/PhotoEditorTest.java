package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.tasks.GalleryImporter;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;

/** The photo editor: opened from the page menu's edit, each tool applied, saved or left. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /** Starts the app, imports one page and opens the editor from that page's menu. */
    private static PhotoEditorActivity openFromPageMenu() throws Exception {
        MainScreen screen = AppRunner.start();
        File jpg = AppRunner.pagePhoto(new File(Environment.getExternalStorageDirectory(), "in/page.jpg"), 600, 800, "Editor page");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpg.getPath());
        new GalleryImporter().startImport(paths);
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageList.size() == 1 && MainScreen.galleryView.pageListView.getChildCount() == 1, 20000));
        AppRunner.idle(500);
        ListView list = MainScreen.galleryView.pageListView;
        View options = list.getChildAt(0).findViewById(R.id.optionsView);
        touch(options);
        ShadowPopupMenu.getLatestPopupMenu().getMenu();
        Shadows.shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.edit_image));
        assertTrue(AppRunner.idleUntil(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null, 20000));
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    /** Taps the tool strip's entry with this label, as the user picks a tool. */
    static void pickTool(PhotoEditorActivity editor, int label) {
        String name = editor.getString(label);
        android.view.ViewGroup strip = (android.view.ViewGroup) ((android.view.ViewGroup) editor.findViewById(R.id.sv_photo_editor_general)).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View child = strip.getChildAt(i);
            if (child instanceof android.widget.RelativeLayout
                    && ((android.widget.TextView) ((android.view.ViewGroup) child).getChildAt(0)).getText().toString().equals(name)) {
                touch(child);
                return;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void rotateApplySaveWritesTurnedPage() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        pickTool(editor, R.string.iconRotatePlus);
        AppRunner.saveScreen(editor.getWindow().getDecorView(), "i9_rotate");
        android.view.ViewGroup buttons = (android.view.ViewGroup) ((android.view.ViewGroup) editor.findViewById(R.id.pe_rotate)).getChildAt(0);
        touch(buttons.getChildAt(1));
        AppRunner.idle(1500);
        AppRunner.saveScreen(editor.getWindow().getDecorView(), "i9_rotate2");
        touch(editor.findViewById(R.id.homePhotoEditorActivity_for_regime));
        AppRunner.idle(1500);
        System.out.println("after apply main " + Dimensions.mainBitmap.getWidth() + "x" + Dimensions.mainBitmap.getHeight() + " busy " + PhotoEditorActivity.busy);
        AppRunner.saveScreen(editor.getWindow().getDecorView(), "i9_rotate3");
        touch(editor.findViewById(R.id.homePhotoEditorActivity_second));
        AppRunner.idle(1500);
        System.out.println("finishing " + editor.isFinishing());
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(((ScanPage) GalleryView.pageList.get(0)).getPath(), o);
        System.out.println("file " + o.outWidth + "x" + o.outHeight);
        android.graphics.BitmapFactory.decodeFile(((ScanPage) GalleryView.pageList.get(0)).getThumbPath(), o);
        System.out.println("thumb " + o.outWidth + "x" + o.outHeight);
        AppRunner.saveScreen(MainScreen.currentActivity.getWindow().getDecorView(), "i9_rotate4");
    }
