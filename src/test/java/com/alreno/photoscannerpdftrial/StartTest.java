package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The start: MainScreen through its launcher intent on fresh storage. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the app as the launcher does, runs its start-up tasks and saves the screen. */
    static MainScreen start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.alreno.photoscannerpdftrial", MainScreen.class.getName());
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, launcher).setup().get();
        idle();
        return screen;
    }

    /** Runs the main looper until the AsyncTasks that the app started have finished. */
    static void idle() throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    static void saveScreen(MainScreen screen, String name) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void freshStartShowsHelloScreenMakesFoldersAndUnpacksOcrData() throws Exception {
        MainScreen screen = start();
        saveScreen(screen, "start");

        String sd = Environment.getExternalStorageDirectory().getPath();
        String hidden = sd + "/" + GalleryView.hiddenFolderName;
        assertTrue(new File(sd + "/" + GalleryView.appName + " PDFs").isDirectory());
        assertTrue(new File(hidden + "/Documents/Recent").isDirectory());
        assertTrue(new File(hidden + "/RecentPages").isDirectory());
        assertTrue(new File(hidden + "/Original/Recent").isDirectory());
        File trained = new File(hidden + "/tessdata/tesseract-ocr/tessdata/eng.traineddata");
        assertEquals(4113088, trained.length());

        assertEquals(View.VISIBLE, GalleryView.helloScreenView.getVisibility());
        assertTrue(GalleryView.helloScreenView.isShown());
    }
}
