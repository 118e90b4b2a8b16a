/*
 * Starts MainScreen on fresh storage and checks what it sets up: the output and hidden folders on
 * external storage, the English OCR data unpacked in full, and the hello screen shown. A second
 * test runs in landscape and checks the button height taken from the title bar.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The start: MainScreen through its launcher intent on fresh storage. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshStartShowsHelloScreenMakesFoldersAndUnpacksOcrData() throws Exception {
        MainScreen screen = AppRunner.start();
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "start");

        String sd = Environment.getExternalStorageDirectory().getPath();
        String hidden = sd + "/" + GalleryView.hiddenFolderName;
        assertTrue(new File(sd + "/" + GalleryView.appName + " PDFs").isDirectory());
        assertTrue(new File(hidden + "/Documents/Recent").isDirectory());
        assertTrue(new File(hidden + "/RecentPages").isDirectory());
        assertTrue(new File(hidden + "/Original/Recent").isDirectory());
        File trained = new File(hidden + "/tessdata/tesseract-ocr/tessdata/eng.traineddata");
        // The unpacked data file must have exactly this byte length, so a partial copy fails.
        assertEquals(4113088, trained.length());

        assertEquals(View.VISIBLE, GalleryView.helloScreenView.getVisibility());
        assertTrue(GalleryView.helloScreenView.isShown());
    }

    /** In landscape the title bar's height, from the layout, sizes the bars and the gallery. */
    @Test
    @Config(qualifiers = "land")
    public void landscapeStartTakesTheButtonHeightFromTheTitleBar() throws Exception {
        MainScreen screen = AppRunner.start();
        // 48 dp converted at the display density and rounded; for example, 96 px at density 2.
        assertEquals(Math.round(48 * screen.getResources().getDisplayMetrics().density), GalleryView.buttonHeight);
    }
}
