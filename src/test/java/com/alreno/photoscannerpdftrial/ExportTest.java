/*
 * Robolectric tests that start the app, import photos as pages through the picker and then drive
 * its share, save and print paths end to end. The helpers build the state step by step:
 * startWithPages installs two fake ACTION_SEND apps and fills the gallery; openShare or
 * openPageShare then opens the share screen; tapRow picks a target; nextStarted or saveInBrowser
 * handle the activity that follows. Each test then checks the recorded intents and the files
 * written, such as PDF page count, page size, watermark text and JPG size. Results are read from
 * static fields of GalleryView, ShareDocumentActivity and MainScreen, and settings go into default
 * shared preferences before the app starts, so the @Before and @After methods reset the statics
 * between tests.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.photomyne.albumscanner.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;
import org.vudroid.core.v;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Issue 12: export, share and print, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /**
     * Sends a DOWN and then an UP at the same point, 50 ms apart, so the view's touch handling
     * sees a whole tap and runs its click listener; a DOWN alone would not fire a click.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** An app that takes ACTION_SEND of any type, as the package manager lists it. */
    static void installSendApp(String label, String pkg) {
        // The package, its activity and an intent filter are all registered with the shadow
        // package manager, so that a query for ACTION_SEND with the DEFAULT category and any MIME
        // type resolves to pkg + ".Send"; the label is the text the share list shows for that app.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Send";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = app;
        pm.installPackage(info);
        pm.addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException(e);
        }
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    /** Starts the app (two apps take ACTION_SEND) and puts the photos in as pages through the picker. */
    static MainScreen startWithPages(String... names) throws Exception {
        // Both apps are installed before the app starts, so the share list built later can find
        // them.
        installSendApp("Notes", "org.example.notes");
        installSendApp("Gmail", "org.example.gmail");
        MainScreen screen = AppRunner.start();
        // Each name becomes a 600 x 800 JPEG under DCIM. The first item creates the ClipData with
        // a JPEG MIME type and later items are appended, so the picker result carries all the
        // photos in the order given.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        ClipData clip = null;
        for (String name : names) {
            File f = AppRunner.pagePhoto(new File(dir, name + ".jpg"), 600, 800, name);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            if (clip == null) clip = new ClipData("pages", new String[]{"image/jpeg"}, item);
            else clip.addItem(item);
        }
        // Tapping image2 on the hello screen starts an activity for result, the picker. The shadow
        // only records it, so the test waits up to 10 s for it and then answers with RESULT_OK and
        // the clip, as a picker would.
        tap(GalleryView.helloScreenView.findViewById(R.id.image2));
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        Intent data = new Intent();
        data.setClipData(clip);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, data);
        // The import adds the pages on its worker thread; the list is laid out only once it is done.
        for (int waited = 0; GalleryView.pageCount < names.length && waited < 30000; waited += 20)
            Thread.sleep(20);
        // The loop above sleeps in real time while the import thread adds the pages. This step
        // then runs the main looper until the count matches and the progress dialog has closed, so
        // the list's layout work is done.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == names.length && !GalleryView.progressAlert.isShowing(), 30000));
        while (shadow.getNextStartedActivity() != null) ;
        return screen;
    }

    /** Taps the gallery's Share button and runs the share screen it starts. */
    static ShareDocumentActivity openShare(MainScreen screen) throws Exception {
        // The shadow only records the Share button's intent. The test checks that it targets
        // ShareDocumentActivity, builds that activity from the same intent, and idles 300 ms so
        // its setup work runs.
        tap(screen.galleryView.findViewById(R.id.mm_share_btn));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareDocumentActivity.class.getName(), started.getComponent().getClassName());
        ShareDocumentActivity share = Robolectric.buildActivity(ShareDocumentActivity.class, started).setup().get();
        AppRunner.idle(300);
        return share;
    }

    /** Taps the options area of a page row and picks Share in the page menu. */
    static ShareDocumentActivity openPageShare(MainScreen screen, int page) throws Exception {
        // getView with no convertView inflates a fresh row for the 0-based page index; tapping its
        // options area opens the page's popup menu, and Share is chosen from it.
        ListView pages = screen.galleryView.pageListView;
        View row = pages.getAdapter().getView(page, null, pages);
        tap(row.findViewById(R.id.optionsView));
        pickMenuItem(R.id.share_image);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareDocumentActivity.class.getName(), started.getComponent().getClassName());
        ShareDocumentActivity share = Robolectric.buildActivity(ShareDocumentActivity.class, started).setup().get();
        AppRunner.idle(300);
        return share;
    }

    static void pickMenuItem(int id) {
        // Calls the latest popup's click listener directly with the item found by id, as a user's
        // choice in the menu would.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** Taps the share-list row with this label. */
    static void tapRow(String label) {
        // Finds the position whose ListItem label matches, then taps a freshly built row view for
        // that position, so the row's own touch handling runs. If no label matches, the test fails
        // with an AssertionError naming the missing row.
        ListView list = ShareDocumentActivity.shareListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).label.equals(label)) {
                tap(list.getAdapter().getView(i, null, list));
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    static ArrayList<String> rows() {
        // Collects the labels in adapter order, so tests can compare the whole order of the list
        // as one string.
        ArrayList<String> labels = new ArrayList<String>();
        ListView list = ShareDocumentActivity.shareListView;
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            labels.add(((ListItem) list.getAdapter().getItem(i)).label);
        return labels;
    }

    static Intent nextStarted(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Runs the main looper for up to 30 s until some activity start is recorded, then takes it
        // off the queue, so that a second call waits for a later intent.
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivity() != null, 30000));
        return shadow.getNextStartedActivity();
    }

    /** The browser stand-in started for a save mode: runs it, opens the sub-folder if given, names the file and confirms. */
    static void saveInBrowser(Activity from, v mode, String folder, String name) throws Exception {
        // Checks that the started activity is the browser and that its static mode field holds the
        // expected save mode before the browser is built from the intent.
        Intent started = nextStarted(from);
        assertEquals(MainBrowserActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mode, BaseBrowserActivity.a_3);
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class, started).setup().get();
        // The browser's views are found by child position in the root of the content view: index 4
        // is the entry list, 2 the name field and 3 the confirm button. A change to that layout's
        // child order breaks these casts.
        ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        ListView entries = (ListView) layout.getChildAt(4);
        // Folder entries are listed with a trailing "/". Clicking the matching entry opens that
        // folder before the name is typed; null skips this and saves in the starting folder.
        if (folder != null) {
            for (int i = 0; i < entries.getAdapter().getCount(); i++)
                if (entries.getAdapter().getItem(i).equals(folder + "/"))
                    entries.performItemClick(null, i, i);
        }
        ((EditText) layout.getChildAt(2)).setText(name);
        ((Button) layout.getChildAt(3)).performClick();
        // A finishing browser shows that the confirm was accepted and the save was handed back to
        // the caller.
        assertTrue(browser.isFinishing());
    }

    static void settings(String key, int value) {
        // commit() writes synchronously, so the value is stored before startWithPages launches the
        // app that reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt(key, value).commit();
    }

    static int pdfPages(File pdf) throws Exception {
        // Opens the written file and returns its page count; try-with-resources closes the reader
        // even when an assertion fails.
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            return reader.getNumberOfPages();
        }
    }

    /** Every page carries the trial's two watermark lines. */
    static void assertWatermarked(File pdf) throws Exception {
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            // PdfReader numbers pages from 1, so the loop runs from 1 through the page count. The
            // extracted text is the failure message, which shows what a page held when a line is
            // missing.
            for (int page = 1; page <= reader.getNumberOfPages(); page++) {
                String text = new PdfTextExtractor(reader).getTextFromPage(page);
                assertTrue(text, text.contains("PDF Scanner FREE") && text.contains("***Trial Version***"));
            }
        }
    }

    static String streamPath(Intent send) {
        // The EXTRA_STREAM of a single send holds a file Uri; its path is compared with the
        // expected File path.
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    /**
     * The OCR text share screen's name field is static and, once a test has run that screen, wins
     * over the name typed on the document share screen (nothing in the app opens that screen).
     */
    @Before
    public void forgetOcrShareScreen() {
        ShareOCRTextActivity.documentNameField = null;
    }

    /** The settings these tests choose are statics that outlive a test (the next start reads them as defaults). */
    @After
    public void restoreSettings() {
        // These statics are set back to one fixed set of values after every test, so a test that
        // changed them leaves nothing behind for the next app start.
        GalleryView.pageSizeMode = 2;
        GalleryView.pageFormat = 1;
        GalleryView.marginMode = 0;
        GalleryView.saveQuality = 2;
        GalleryView.compressFlag = false;
        GalleryView.jpegQuality = 75;
        GalleryView.moveMode = 0;
        MainScreen.allowOpenCv = true;
    }

    @Test
    public void shareButtonListsSdCardThenTheAppsFormatAndName() throws Exception {
        // Two pages are imported, so the share screen has a whole document to offer.
        MainScreen screen = startWithPages("Page A", "Page B");
        ShareDocumentActivity share = openShare(screen);
        AppRunner.saveScreen(share.getWindow().getDecorView(), "share_screen");

        // the SD-card row, the preferred app, then the rest by name (this app's own print screen among them)
        assertEquals("[SD card, Gmail, Notes, Print]", rows().toString());
        // Position 0 is PDF and 1 is JPG; other tests rely on this when they call setSelection(1)
        // to switch to JPG.
        Spinner format = ShareDocumentActivity.formatSpinner;
        assertEquals("PDF", format.getItemAtPosition(0).toString());
        assertEquals("JPG", format.getItemAtPosition(1).toString());
        Spinner size = (Spinner) share.findViewById(R.id.file_size_spinner);
        assertEquals(3, size.getCount());
        // With nothing typed, the name field holds the default name that later file names are
        // built from.
        assertEquals("New Document", ShareDocumentActivity.documentNameField.getText().toString());
    }

    @Test
    public void wholeDocumentAsPdfToAnApp() throws Exception {
        settings("PageSize", 6);        // Letter
        settings("PageOrientation", 2); // landscape
        settings("Margin", 2);          // 20%
        settings("Quality", 0);         // JPEG 50
        MainScreen screen = startWithPages("Page A", "Page B");
        openShare(screen);
        ShareDocumentActivity.documentNameField.setText("Report");
        // Tapping an app's row exports under the typed name and sends straight to that app's
        // activity, with no chooser.
        tapRow("Gmail");

        Intent sent = nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("org.example.gmail.Send", sent.getComponent().getClassName());
        // A whole-document PDF is written to pdfSavePath under the typed name plus ".pdf", and
        // that same file is the stream that is sent.
        File pdf = new File(GalleryView.pdfSavePath + "Report.pdf");
        assertEquals(pdf.getPath(), streamPath(sent));
        assertEquals(2, pdfPages(pdf));
        assertWatermarked(pdf);
        try (PdfReader reader = new PdfReader(pdf.getPath())) {
            // US Letter is 612 x 792 points; landscape with rotation applied gives a width of 792
            // and a height of 612.
            assertEquals(792f, reader.getPageSizeWithRotation(1).getWidth(), 0.5f);
            assertEquals(612f, reader.getPageSizeWithRotation(1).getHeight(), 0.5f);
            // the page photo is turned to the page and fitted into 80% of it: its long side 0.8 * 792
            Matcher m = Pattern.compile("(\\S+) (\\S+) (\\S+) (\\S+) \\S+ \\S+ cm /img0 Do")
                    .matcher(new String(reader.getPageContent(1), "ISO-8859-1"));
            // The regex takes the cm matrix placed before /img0 is drawn. Its c and d entries form
            // the image's vertical axis scaled to its drawn height, so their hypot is that height
            // whatever the rotation. The 800 px side, fitted into 80% of 792, gives 0.8 * 792 =
            // 633.6, which passes within 1.
            assertTrue(m.find());
            float along = (float) Math.hypot(Float.parseFloat(m.group(3)), Float.parseFloat(m.group(4)));
            assertEquals(633f, along, 1f);
        }
        // recompressed at the chosen quality: smaller than the page files
        long pages = new File(GalleryView.documentPath + "000.jpg").length() + new File(GalleryView.documentPath + "001.jpg").length();
        assertTrue(pdf.length() + " < " + pages, pdf.length() < pages);
    }

    @Test
    public void wholeDocumentAsJpgsToAnApp() throws Exception {
        MainScreen screen = startWithPages("Page A", "Page B");
        openShare(screen);
        ShareDocumentActivity.formatSpinner.setSelection(1);
        tapRow("Notes");

        Intent sent = nextStarted(screen);
        // Several JPG files go out as one ACTION_SEND_MULTIPLE with a list of Uris.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("org.example.notes.Send", sent.getComponent().getClassName());
        ArrayList<Uri> files = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        for (int i = 0; i < 2; i++) {
            // The files are named after the document with a 0-based index, written in
            // recentPagesPath. A height of 800 shows that each page keeps the pixel size of its
            // photo.
            assertEquals(GalleryView.recentPagesPath + "New Document_" + i + ".jpg", files.get(i).getPath());
            assertEquals(800, BitmapFactory.decodeFile(files.get(i).getPath()).getHeight());
        }
    }

    @Test
    public void onePageAsPdfOrJpgToAnApp() throws Exception {
        MainScreen screen = startWithPages("Page A", "Page B");
        // The page index 1 is the second page, and the default name carries the 1-based number 2.
        ShareDocumentActivity share = openPageShare(screen, 1);
        // Page 2 is named as the slider names it below.
        assertEquals("New Document_2", ShareDocumentActivity.documentNameField.getText().toString());
        tapRow("Gmail");
        Intent sent = nextStarted(share);
        File pdf = new File(GalleryView.recentPagesPath + "New Document_2.pdf");
        assertEquals(pdf.getPath(), streamPath(sent));
        assertEquals("org.example.gmail.Send", sent.getComponent().getClassName());
        assertEquals(1, pdfPages(pdf));
        assertWatermarked(pdf);

        // The same share screen stays open; switching to JPG and tapping the row again writes a
        // .jpg with the same base name. A width of 600 is the photo's own width.
        ShareDocumentActivity.formatSpinner.setSelection(1);
        tapRow("Gmail");
        sent = nextStarted(share);
        File jpg = new File(GalleryView.recentPagesPath + "New Document_2.jpg");
        assertEquals(jpg.getPath(), streamPath(sent));
        assertEquals(600, BitmapFactory.decodeFile(jpg.getPath()).getWidth());

        // the slider's Share on page 2
        ListView pages = screen.galleryView.pageListView;
        // Tapping the thumbnail starts the pager for that page; it is built from the recorded
        // intent and idled 500 ms before its Share button is tapped.
        pages.getAdapter().getView(1, null, pages).findViewById(R.id.thumbImage).performClick();
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, nextStarted(screen)).setup().get();
        AppRunner.idle(500);
        tap(pager.findViewById(R.id.sharePagerActivity));
        Intent started = nextStarted(pager);
        assertEquals(ShareDocumentActivity.class.getName(), started.getComponent().getClassName());
        share = Robolectric.buildActivity(ShareDocumentActivity.class, started).setup().get();
        // documentNameField is static, so this reads the field of the share screen just opened
        // from the pager.
        assertEquals("New Document_2", ShareDocumentActivity.documentNameField.getText().toString());
        tapRow("Gmail");
        sent = nextStarted(share);
        pdf = new File(GalleryView.recentPagesPath + "New Document_2.pdf");
        assertEquals(pdf.getPath(), streamPath(sent));
        assertEquals(1, pdfPages(pdf));
    }

    @Test
    public void saveDocumentToSdThroughTheBrowserAndOpenIt() throws Exception {
        // With OpenPDF set to 1, the app offers to open the PDF after saving; the chooser checked
        // below comes from this setting.
        settings("OpenPDF", 1);
        MainScreen screen = startWithPages("Page A", "Page B");
        // The sub-folder is created before the share screen opens, so the browser can list it as
        // "Scans/".
        new File(GalleryView.pdfSavePath, "Scans").mkdirs();
        openShare(screen);
        ShareDocumentActivity.documentNameField.setText("Saved");
        tapRow("SD card");
        // The SD card row asks first, showing the settings save path as its message; the negative
        // button goes to the browser instead of saving there.
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GalleryView.pdfSavePath, shadowOf(options).getMessage().toString());
        options.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        saveInBrowser(screen, v.SAVE_PDF_DOCUMENT, "Scans", "Saved");

        // After the save, a chooser wraps an ACTION_VIEW intent for the new file typed
        // application/pdf, and the toast ends with the file's path.
        Intent open = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, open.getAction());
        Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
        File pdf = new File(GalleryView.pdfSavePath + "Scans/Saved.pdf");
        assertEquals(pdf.getPath(), view.getData().getPath());
        assertEquals("application/pdf", view.getType());
        assertEquals(2, pdfPages(pdf));
        assertWatermarked(pdf);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(pdf.getPath()));
    }

    @Test
    public void onePageSavedToSdAsPdfAndAsWatermarkedJpg() throws Exception {
        MainScreen screen = startWithPages("Page A", "Page B");
        ShareDocumentActivity share = openPageShare(screen, 0);
        tapRow("SD card");
        // The positive button saves straight into pdfSavePath with no browser. The save finishes
        // later, so the test waits for the toast that names the file.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File pdf = new File(GalleryView.pdfSavePath + "New Document_1.pdf");
        assertTrue(AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(pdf.getPath()), 30000));
        assertEquals(1, pdfPages(pdf));
        assertWatermarked(pdf);

        // As JPG, the negative button goes to the browser in the JPG page mode, and the file lands
        // in imageSavePath under the name typed there.
        ShareDocumentActivity.formatSpinner.setSelection(1);
        tapRow("SD card");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        saveInBrowser(screen, v.SAVE_JPG_PAGE_FROM_EDIT, null, "Page one");
        File jpg = new File(GalleryView.imageSavePath + "Page one.jpg");
        assertTrue(AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith(jpg.getPath()), 30000));
        // the watermark lines change the bottom-right corner; the rest of the page stays as it was
        Bitmap saved = BitmapFactory.decodeFile(jpg.getPath());
        Bitmap page = BitmapFactory.decodeFile(GalleryView.documentPath + "000.jpg");
        assertEquals(page.getWidth(), saved.getWidth());
        assertTrue(changed(page, saved, page.getWidth() - 120, page.getHeight() - 60) > 200);
        assertTrue(changed(page, saved, 0, 0) < 20);
    }

    /** Pixels of a 120 x 60 area that differ clearly between the two images. */
    static int changed(Bitmap a, Bitmap b, int x0, int y0) {
        // Counts only pixels whose red channel differs by more than 40. The 120 x 60 area starting
        // at (x0, y0) must lie inside both bitmaps, or getPixel throws.
        int n = 0;
        for (int y = y0; y < y0 + 60; y++)
            for (int x = x0; x < x0 + 120; x++)
                if (Math.abs(Color.red(a.getPixel(x, y)) - Color.red(b.getPixel(x, y))) > 40) n++;
        return n;
    }

    @Test
    public void gallerySavePdfMenuSavesInSettingsPathBrowsesAndShares() throws Exception {
        MainScreen screen = startWithPages("Page A", "Page B");
        // the menu stands in for the share screen when allowOpenCv is off
        MainScreen.allowOpenCv = false;
        View shareButton = screen.galleryView.findViewById(R.id.mm_share_btn);

        // First round: save in the settings path. The file takes the default name, and no activity
        // is started because it is only saved.
        tap(shareButton);
        pickMenuItem(R.id.savePDFwithChoosePath);
        AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
        tap(where.findViewById(R.id.buttonSaveInSettingsPath));
        File inSettings = new File(GalleryView.pdfSavePath + "New Document.pdf");
        assertTrue(AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().endsWith(inSettings.getPath()), 30000));
        assertEquals(2, pdfPages(inSettings));
        assertWatermarked(inSettings);
        assertNull(shadowOf(screen).getNextStartedActivity()); // saved, not shared

        // Second round: browse. The browser saves under the typed name in pdfSavePath.
        tap(shareButton);
        pickMenuItem(R.id.savePDFwithChoosePath);
        tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonBrowseSelectPath));
        saveInBrowser(screen, v.SAVE_PDF_DOCUMENT, null, "Browsed");
        File browsed = new File(GalleryView.pdfSavePath + "Browsed.pdf");
        assertTrue(AppRunner.idleUntil(() -> ShadowToast.getTextOfLatestToast().endsWith(browsed.getPath()), 30000));
        assertEquals(2, pdfPages(browsed));

        // Third round: save and share. A name dialog comes first, then a chooser wrapping
        // ACTION_SEND whose stream is the named PDF.
        tap(shareButton);
        pickMenuItem(R.id.savePDFandShare);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.newDocumentName)).setText("Shared");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chooser = nextStarted(screen);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(GalleryView.pdfSavePath + "Shared.pdf");
        assertEquals(shared.getPath(), streamPath(send));
        assertEquals(2, pdfPages(shared));
    }

    @Test
    public void cancelDuringExportAsksAndStopsIt() throws Exception {
        // Three pages make the progress after the first page 100 / 3 = 33 percent as an integer,
        // which is the value polled below.
        MainScreen screen = startWithPages("Page A", "Page B", "Page C");
        openShare(screen);
        ShareDocumentActivity.documentNameField.setText("Stopped");
        // The export's worker posts its progress to the main queue after each page. Holding the
        // queue's lock holds the worker there after the first page while Cancel is answered.
        Object queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            tapRow("Gmail");
            // The worker updates progressPercent on its own thread, so this waits in real time;
            // its next post then blocks on the lock held here.
            for (int waited = 0; screen.galleryView.progressPercent != 33 && waited < 30000; waited += 20)
                Thread.sleep(20);
            // Cancel on the progress dialog opens a confirm dialog. Confirming and idling the main
            // looper, on this same thread, runs the cancel while the worker is still held, so the
            // state screen shows.
            ShareDocumentActivity.progressDialog.findViewById(R.id.buttonCancelLoading).performClick();
            AlertDialog ask = ShareDocumentActivity.cancelDialog;
            assertTrue(ask.isShowing());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShareDocumentActivity.screenState.isShowing());
        }
        // Once the lock is released, the worker finishes its page and stops. The state screen and
        // progress dialog close, and nothing is sent.
        assertTrue(AppRunner.idleUntil(() -> !ShareDocumentActivity.screenState.isShowing(), 30000));
        assertFalse(ShareDocumentActivity.progressDialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // the page in work is finished, no further page is begun
        assertEquals(1, pdfPages(new File(GalleryView.pdfSavePath + "Stopped.pdf")));
    }

    /** Runs the print screen the share started and checks it loads the dialog page with this PDF. */
    static PrintDialogActivity print(Intent started, File pdf) throws Exception {
        // The print screen loads PRINT_DIALOG_URL in its WebView and exposes an interface named
        // "AndroidPrintDialog". Its title must equal the file name, and its content must decode
        // from Base64 to the PDF's exact bytes.
        assertEquals(PrintDialogActivity.class.getName(), started.getComponent().getClassName());
        PrintDialogActivity print = Robolectric.buildActivity(PrintDialogActivity.class, started).setup().get();
        WebView web = (WebView) print.findViewById(R.id.webview);
        assertEquals(PrintDialogActivity.PRINT_DIALOG_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals(pdf.getPath(), print.pdfFilePath);
        PrintDialogJavaScriptInterface page = (PrintDialogJavaScriptInterface) shadowOf(web).getJavascriptInterface("AndroidPrintDialog");
        assertEquals(pdf.getName(), page.getTitle());
        assertTrue(Arrays.equals(Files.readAllBytes(pdf.toPath()), Base64.decode(page.getContent(), Base64.DEFAULT)));
        return print;
    }

    @Test
    public void printTargetShowsThePrintDialogPageWithThePdf() throws Exception {
        MainScreen screen = startWithPages("Page A", "Page B");
        openShare(screen);
        ShareDocumentActivity.documentNameField.setText("Printed");
        // The Print row exports the document to pdfSavePath under the typed name and starts the
        // print screen with it.
        tapRow("Print");
        print(nextStarted(screen), new File(GalleryView.pdfSavePath + "Printed.pdf"));

        // one page as PDF, then as JPG, which the print screen turns away
        ShareDocumentActivity share = openPageShare(screen, 1);
        tapRow("Print");
        print(nextStarted(share), new File(GalleryView.recentPagesPath + "New Document_2.pdf"));
        ShareDocumentActivity.formatSpinner.setSelection(1);
        tapRow("Print");
        Intent jpg = nextStarted(share);
        // For a JPG the print screen finishes during setup and shows a toast asking for PDF
        // instead.
        PrintDialogActivity refused = Robolectric.buildActivity(PrintDialogActivity.class, jpg).setup().get();
        assertTrue(refused.isFinishing());
        assertEquals(screen.getString(R.string.messageShareAsPDFToPrint), ShadowToast.getTextOfLatestToast());
    }
}
