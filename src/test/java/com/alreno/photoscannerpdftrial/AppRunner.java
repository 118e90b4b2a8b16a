package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** Test support: starts the app as the launcher does, runs its tasks, makes input images. */
public final class AppRunner {
    private AppRunner() {
    }

    /** Launches MainScreen through its launcher intent and runs its start-up tasks. */
    public static MainScreen start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.alreno.photoscannerpdftrial", MainScreen.class.getName());
        MainScreen screen = Robolectric.buildActivity(MainScreen.class, launcher).setup().get();
        idle();
        return screen;
    }

    /** Runs the main looper while the app's AsyncTasks finish on their background threads. */
    public static void idle() throws Exception {
        idle(5000);
    }

    public static void idle(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds; false if it still fails after maxMillis. */
    public static boolean idleUntil(java.util.function.BooleanSupplier condition, long maxMillis) throws Exception {
        for (long waited = 0; waited < maxMillis; waited += 20) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Draws the view tree as the screen shows it into target/<name>.png. */
    public static void saveScreen(View root, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A photo of a page: a white sheet with black text lines on a dark table, as JPEG. The sheet
     * fills the middle of the image, so its edges are clear.
     */
    public static File pagePhoto(File file, int width, int height, String... lines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(width * 0.15f, height * 0.1f, width * 0.85f, height * 0.9f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height / 16f);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], width * 0.2f, height * 0.25f + i * height / 10f, paint);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
