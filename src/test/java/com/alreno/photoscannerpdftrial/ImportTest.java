/*
 * Robolectric tests that drive each way the app imports pages: the import popup menus, the system
 * image picker answered with a chosen Uri, the file browser picking JPG files or a PDF, and
 * cancelling an import while a page is in work. Each test starts the main screen through AppRunner
 * and drives views with synthetic touches and shadow listeners. It then checks the page files
 * under GalleryView.documentPath and savePagesPath, GalleryView.pageCount and the gallery list's
 * adapter. The helpers read Robolectric's latest popup menu, alert dialog and toast, so each must
 * be read right after the action that raised it. The cancel test turns one page's original into a
 * named pipe, so the import stalls on that page until the test drains it.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Import: the import menus, the system picker, JPG files through the browser, and PDF pages. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * The titles joined the way titles() joins them, each followed by '|', in the menu's item
     * order.
     */
    static final String IMPORT_MENU = "Open PDF|Pictures from gallery|Pictures from folder|";

    /**
     * Runs before every test; with lastFolder null, choose finds its folder from the storage
     * listing or at most one ".." step up.
     */
    @Before
    public void browserStartsAtStorage() {
        // The browser reopens the folder it showed last, which may lie in an earlier test's storage.
        ReflectionHelpers.setStaticField(BaseBrowserActivity.class, "lastFolder", null);
    }

    /**
     * Both ways into the import menu must offer the same three entries, and the gallery entry must
     * start an activity for result with request code 1.
     */
    @Test
    public void importButtonAndHelloImportOpenTheImportMenu() throws Exception {
        MainScreen screen = AppRunner.start();
        touch(screen.findViewById(R.id.mm_import_btn));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(IMPORT_MENU, titles(menu.getMenu()));
        click(menu, R.id.openJPGgallery);
        // The picker may be started from posted work, so the looper is idled for up to 10 seconds
        // until it appears.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 10000));
        assertEquals(1, shadowOf(screen).getNextStartedActivityForResult().requestCode);

        // The hello screen's options popup leads to the same import menu through its own entry.
        touch(GalleryView.helloScreenView.findViewById(R.id.optionsMainActivity));
        click(ShadowPopupMenu.getLatestPopupMenu(), R.id.popup_helloscreen_import);
        assertEquals(IMPORT_MENU, titles(ShadowPopupMenu.getLatestPopupMenu().getMenu()));
    }

    @Test
    public void pickedPhotoOpensInContourCheck() throws Exception {
        MainScreen screen = AppRunner.start();
        // A 600x800 photo under DCIM, whose file Uri is the picker's answer.
        File photo = AppRunner.pagePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/page.jpg"), 600, 800, "Imported page");
        ShadowActivity.IntentForResult sent = pick(screen, Uri.fromFile(photo));
        assertEquals(1, sent.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.getAction());
        Intent picker = sent.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // The picked image loads off the main thread, so the test waits up to 20 seconds for the
        // contour check to be started.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CheckContourActivity.class.getName(), next.getComponent().getClassName());
        // The loaded bitmap is passed on through the static Dimensions.mainBitmap, and its width
        // matches the 600 of the photo.
        assertEquals(600, Dimensions.mainBitmap.getWidth());
        // Built from the recorded intent so the activity sees the same extras; the 3-second idle
        // lets it draw before the screenshot.
        CheckContourActivity check = Robolectric.buildActivity(CheckContourActivity.class, next).setup().get();
        AppRunner.idle(3000);
        AppRunner.saveScreen(check.getWindow().getDecorView(), "import_contour");
    }

    /** A picked Uri with no file behind it, and a picked file that is no picture. */
    @Test
    public void pickerErrorsShowTheirMessages() throws Exception {
        MainScreen screen = AppRunner.start();
        // A content Uri that no provider serves, which should end in the "No pictures" toast.
        pick(screen, Uri.parse("content://com.example.nothing/images/7"));
        AppRunner.idle(200);
        assertEquals("No pictures", ShadowToast.getTextOfLatestToast());

        // A .jpg whose bytes are plain text, so decoding fails: the error toast shows, the hello
        // screen stays and no activity is started.
        File bad = new File(Environment.getExternalStorageDirectory(), "DCIM/bad.jpg");
        bad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a picture".getBytes());
        }
        pick(screen, Uri.fromFile(bad));
        assertTrue(AppRunner.idleUntil(() -> "Error 5. Failed to load image!".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(View.VISIBLE, GalleryView.helloScreenView.getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void browsedJpgFilesBecomePages() throws Exception {
        MainScreen screen = AppRunner.start();
        File folder = new File(Environment.getExternalStorageDirectory(), "Scans");
        AppRunner.pagePhoto(new File(folder, "DSC_0001.JPG"), 600, 800, "First");
        AppRunner.pagePhoto(new File(folder, "b.jpg"), 600, 800, "Second");
        // A text file and a subfolder test the listing's filter: the expected listing holds "sub/"
        // first, then both pictures, whether their extension is upper or lower case, and leaves
        // notes.txt out.
        new File(folder, "notes.txt").createNewFile();
        new File(folder, "sub").mkdirs();

        assertEquals("sub/|DSC_0001.JPG|b.jpg|", choose(screen, R.id.openJPGbrowse, "Scans", "DSC_0001.JPG", "b.jpg"));
        // Right after choose returns, the import's progress dialog is the latest alert dialog.
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Importing pictures", shadowOf(progress).getTitle());
        assertTrue(AppRunner.idleUntil(() -> !progress.isShowing(), 60000));
        assertPages(2);
        // 001.jpg under savePagesPath is the second picture's original, so both originals were
        // copied.
        assertTrue(new File(GalleryView.savePagesPath + "001.jpg").isFile());
        // Once pages exist, the hello screen is hidden.
        assertEquals(View.INVISIBLE, GalleryView.helloScreenView.getVisibility());
        AppRunner.idle(500);
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "import_jpg_gallery");
    }

    @Test
    public void openedPdfPagesBecomePages() throws Exception {
        MainScreen screen = AppRunner.start();
        makePdf(new File(Environment.getExternalStorageDirectory(), "Docs/letter.pdf"), "Page one", "Page two");

        // Only the PDF is listed, as the Docs folder holds nothing else at this point.
        assertEquals("letter.pdf|", choose(screen, R.id.openPDF, "Docs", "letter.pdf"));
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Importing PDF", shadowOf(progress).getTitle());
        assertTrue(AppRunner.idleUntil(() -> !progress.isShowing(), 60000));
        assertPages(2);
        assertTrue(new File(GalleryView.savePagesPath + "001.jpg").isFile());
        // Rendered in the page's shape (A5), with the text in dark pixels.
        Bitmap page = BitmapFactory.decodeFile(GalleryView.documentPath + "001.jpg");
        // A5 measures 420 by 595 points, so 420 * 1000 / 595 is 705 in integer arithmetic; a page
        // of 705x1000 pixels gives exactly 705, and any other integer ratio fails.
        assertEquals(420 * 1000 / 595, page.getWidth() * 1000 / page.getHeight());
        // Samples every fourth pixel of every fourth row in the top quarter, where the paragraph
        // starts; more than 100 samples with red below 100 show that the text was drawn.
        int dark = 0;
        for (int y = 0; y < page.getHeight() / 4; y += 4)
            for (int x = 0; x < page.getWidth(); x += 4)
                if (Color.red(page.getPixel(x, y)) < 100) dark++;
        assertTrue(dark > 100);
        AppRunner.idle(500);
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "import_pdf_gallery");

        // A file that is no PDF adds no page, and the import says so.
        try (FileOutputStream torn = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Docs/torn.pdf"))) {
            // Text bytes under a .pdf name, which the import cannot read.
            torn.write("Page one".getBytes());
        }
        // The listing it returns is not needed here.
        choose(screen, R.id.openPDF, "Docs", "torn.pdf");
        AlertDialog progress2 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppRunner.idleUntil(() -> !progress2.isShowing(), 60000));
        assertEquals("The file cannot be read", ShadowToast.getTextOfLatestToast());
        // The failed file leaves the two earlier pages and adds none.
        assertPages(2);
    }

    /** Cancel (its button or Back) and Yes end either import after the page in work; the pages so far stay. */
    @Test
    public void cancelEndsImportsAfterThePageInWork() throws Exception {
        MainScreen screen = AppRunner.start();
        File sd = Environment.getExternalStorageDirectory();
        for (String name : new String[]{"a", "b", "c"})
            AppRunner.pagePhoto(new File(sd, "Scans/" + name + ".jpg"), 600, 800, "Page " + name);
        // Three PDF pages, added after the two pictures the first import keeps.
        makePdf(new File(sd, "Docs/letter.pdf"), "Page one", "Page two", "Page three");

        // Page 1, the second picture, gets a pipe as its original, so the copy blocks while the
        // cancel dialog is answered.
        File pipe = slowOriginal(1);
        choose(screen, R.id.openJPGbrowse, "Scans", "a.jpg", "b.jpg", "c.jpg");
        AlertDialog progress = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With the second of three pictures in work, the progress bar is expected at 33.
        waitInPage(1, 33);
        progress.findViewById(R.id.buttonCancelLoading).performClick();
        confirmCancel("Stop importing the pictures?");
        // Draining after the confirmation lets the blocked copy finish; the import then stops,
        // keeping pages 0 and 1.
        drain(pipe);
        assertTrue(AppRunner.idleUntil(() -> !progress.isShowing(), 60000));
        assertPages(2);

        // The pictures already fill pages 0 and 1, so the PDF's pages land at 2 to 4 and page 3 is
        // its second page.
        File pipe2 = slowOriginal(3);
        choose(screen, R.id.openPDF, "Docs", "letter.pdf");
        AlertDialog progress2 = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        waitInPage(3, 33);
        // A Back key on the progress dialog must lead to the same confirmation as its Cancel
        // button.
        progress2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        confirmCancel("Stop importing the PDF?");
        drain(pipe2);
        assertTrue(AppRunner.idleUntil(() -> !progress2.isShowing(), 60000));
        // Pages 2 and 3 from the PDF join the two pictures; the third PDF page is never added.
        assertPages(4);
    }

    /**
     * Sends a down and then an up at (5,5) straight to the view, both with down time t, for views
     * that act on touch events.
     */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static void click(PopupMenu menu, int item) {
        // Calls the popup's listener directly with the item found by id, so the menu need not be
        // shown; an id missing from the menu passes null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    static String titles(Menu menu) {
        StringBuilder s = new StringBuilder();
        // Each title is followed by '|', so an empty menu gives an empty string.
        for (int i = 0; i < menu.size(); i++) s.append(menu.getItem(i).getTitle()).append('|');
        return s.toString();
    }

    /** Touches the hello screen's import picture and answers the picker it sends with the given Uri. */
    static ShadowActivity.IntentForResult pick(MainScreen screen, Uri uri) throws Exception {
        // The hello screen's image2 starts the picker.
        touch(GalleryView.helloScreenView.findViewById(R.id.image2));
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult sent = shadow.getNextStartedActivityForResult();
        // Clearing the queue means later getNextStartedActivity calls see only what the import
        // itself starts, such as the contour check, or null when loading fails.
        shadow.clearNextStartedActivities();
        // Delivers RESULT_OK with the Uri as data, matched to the request code of the sent intent.
        shadow.receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(uri));
        return sent;
    }

    /**
     * Chooses the import menu entry, runs the browser it starts, opens the folder (under storage),
     * picks the names (a PDF is taken at once, JPGs are checked and confirmed with OK) and returns
     * what the folder listed.
     */
    static String choose(MainScreen screen, int entry, String folder, String... names) {
        touch(screen.findViewById(R.id.mm_import_btn));
        click(ShadowPopupMenu.getLatestPopupMenu(), entry);
        // Taking the browser intent off the queue also leaves it empty for later checks.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainBrowserActivity.class.getName(), started.getComponent().getClassName());
        // Built from the started intent so the browser sees the mode the menu entry asked for.
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class, started).setup().get();
        View root = browser.getWindow().getDecorView();
        ListView list = find(root, ListView.class);
        // The browser reopens the last folder shown; ".." leads back up.
        if (indexOf(list, folder + "/") < 0) button(root, "..").performClick();
        list.performItemClick(null, indexOf(list, folder + "/"), 0);
        StringBuilder listed = new StringBuilder();
        // The listing is captured after the folder opens and before any pick.
        for (int i = 0; i < list.getAdapter().getCount(); i++) listed.append(list.getAdapter().getItem(i)).append('|');
        for (String name : names) list.performItemClick(null, indexOf(list, name), 0);
        // In JPG mode the picks are only checked, and OK hands them back.
        if (entry == R.id.openJPGbrowse) button(root, "OK").performClick();
        // A finishing browser shows that the selection was returned to the main screen.
        assertTrue(browser.isFinishing());
        return listed.toString();
    }

    /**
     * Depth-first search in child order, the root included; returns the first view of the type or
     * null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    static Button button(View root, String text) {
        // contentEquals compares the button's CharSequence text exactly, case included.
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static int indexOf(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (label.equals(list.getAdapter().getItem(i))) return i;
        return -1;
    }

    /** A PDF of A5 pages, one line of large text on each. */
    static File makePdf(File file, String... lines) throws Exception {
        file.getParentFile().mkdirs();
        com.lowagie.text.Document pdf = new com.lowagie.text.Document(com.lowagie.text.PageSize.A5);
        com.lowagie.text.pdf.PdfWriter.getInstance(pdf, new FileOutputStream(file));
        pdf.open();
        for (int i = 0; i < lines.length; i++) {
            // A new page before each line but the first gives one page per line.
            if (i > 0) pdf.newPage();
            pdf.add(new com.lowagie.text.Paragraph(lines[i], new com.lowagie.text.Font(com.lowagie.text.Font.HELVETICA, 36)));
        }
        pdf.close();
        return file;
    }

    /** The document holds exactly count pages (NNN.jpg and thNNN.jpg) and the gallery lists them. */
    static void assertPages(int count) {
        String doc = GalleryView.documentPath;
        for (int i = 0; i < count; i++) {
            // The original and thumbnail under documentPath must be regular files.
            assertTrue(doc + i, new File(String.format(doc + "%03d.jpg", i)).isFile());
            assertTrue(doc + i, new File(String.format(doc + "th%03d.jpg", i)).isFile());
            // exists instead of isFile, since a copy made by slowOriginal is a pipe and not a
            // regular file.
            assertTrue(doc + i, new File(String.format(GalleryView.savePagesPath + "%03d.jpg", i)).exists());
        }
        // The next index must be absent, so no extra page was written.
        assertFalse(new File(String.format(doc + "%03d.jpg", count)).exists());
        assertEquals(count, GalleryView.pageCount);
        assertEquals(count, MainScreen.galleryView.pageListView.getAdapter().getCount());
    }

    /**
     * Makes the original of the given page a named pipe: the import's copy to it waits until the
     * test reads it (drain), so the test answers the cancel dialog while that page is in work.
     */
    static File slowOriginal(int page) throws Exception {
        File pipe = new File(String.format(GalleryView.savePagesPath + "%03d.jpg", page));
        pipe.getParentFile().mkdirs();
        // Requires a mkfifo command on the host; exit code 0 means the pipe was made.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        return pipe;
    }

    /**
     * Reads until end of file on a daemon thread, so an unfinished read never keeps the JVM alive;
     * opening the pipe waits for the import to open it for writing.
     */
    static void drain(File pipe) {
        Thread reader = new Thread(() -> {
            try (FileInputStream in = new FileInputStream(pipe)) {
                while (in.read(new byte[8192]) > 0) ;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits until the page's thumbnail is written (its original is then being copied) and checks the progress so far. */
    static void waitInPage(int page, int progress) throws Exception {
        // The thumbnail is written before the original is copied, so once it exists the import is
        // blocked on the pipe.
        assertTrue(AppRunner.idleUntil(() -> new File(String.format(GalleryView.documentPath + "th%03d.jpg", page)).isFile(), 60000));
        // The short idle lets progress updates posted to the main looper land before the bar is
        // read.
        AppRunner.idle(100);
        assertEquals(progress, GalleryView.pdfProgressBar.getProgress());
    }

    static void confirmCancel(String message) {
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel import", shadowOf(confirm).getTitle());
        assertEquals(message, shadowOf(confirm).getMessage());
        // The positive button is the Yes that ends the import after the current page.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work that the confirmation posts.
        ShadowLooper.idleMainLooper();
    }
}
