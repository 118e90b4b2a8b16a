/*
 * Exercises the settings panel, the store and remove-ads dialogs, the ad views and the trial marks
 * through a started main screen, using Robolectric shadows to drive touches, popup menus and
 * dialogs. Small helpers send touches, click popup items, read panel labels and pick rows, and
 * each test builds on them. Choices made in the panel are checked in the static fields and
 * preferences, and again after a second start. Path rows are driven through the folder browser,
 * and one test exports a PDF and reads its first page back to find the trial lines.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.tasks.GalleryImporter;
import com.google.android.gms.ads.AdView;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;
import org.vudroid.core.v;

import java.io.File;
import java.util.ArrayList;

/** Issue 5: the settings panel, the store dialog, the ads and the trial marks, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sends a down and then an up event at (5, 5), 50 ms apart, straight to the view, so touch
     * listeners fire, which performClick would bypass.
     */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * Takes the popup most recently shown, so a menu must have been opened just before, and calls
     * its click listener directly with the item found by id.
     */
    static void clickMenuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /**
     * Reads the text of a view inside the settings panel; the id must belong to a TextView or the
     * cast fails.
     */
    static String label(int id) {
        return ((TextView) GalleryView.pdfSettingsView.findViewById(id)).getText().toString();
    }

    /** Clicks a row of the panel and, for a row with a list, the item at the given index. */
    static void chooseRow(int rowId, int item) {
        // A negative item, as the -1 given for the toggle rows, skips the dialog step; otherwise
        // the row's click must have opened an AlertDialog, which is then the latest one.
        GalleryView.pdfSettingsView.findViewById(rowId).performClick();
        if (item >= 0)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void optionsButtonAndMenusShowAndHideTheSettingsPanel() throws Exception {
        MainScreen screen = AppRunner.start();
        View panel = GalleryView.pdfSettingsView;
        assertEquals(View.INVISIBLE, panel.getVisibility());

        View options = MainScreen.galleryView.findViewById(R.id.mm_options_btn);
        touch(options);
        // Lets the looper run for 200 ms so work posted by the touch has finished before
        // visibility is checked.
        AppRunner.idle(200);
        assertTrue(panel.isShown());
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "settings_panel");
        touch(options);
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // The hello screen's options menu opens it; the panel's back row closes it.
        touch(GalleryView.helloScreenView.findViewById(R.id.optionsMainActivity));
        clickMenuItem(R.id.popup_helloscreen_settings);
        assertTrue(panel.isShown());
        touch(panel.findViewById(R.id.backOptionsView));
        assertEquals(View.INVISIBLE, panel.getVisibility());

        // The menu key opens the main options menu; Back closes the panel.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key only opens the popup; the settings entry in it is what shows the panel.
        clickMenuItem(R.id.popup_mm_settings);
        assertTrue(panel.isShown());
        // Back is handled by the screen, which hides the open panel rather than leaving.
        screen.onBackPressed();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void everyRowKeepsItsChoiceWhereTheAppReadsIt() throws Exception {
        AppRunner.start();
        touch(MainScreen.galleryView.findViewById(R.id.mm_options_btn));

        // The quality row opens a dialog of radio buttons, not a list, so the low button is found
        // in the dialog's view and clicked there.
        GalleryView.pdfSettingsView.findViewById(R.id.pdfQuality).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdLow).performClick();
        chooseRow(R.id.pdfPageSize, 2);          // A5
        chooseRow(R.id.pdfPageOrientation, 3);   // landscape, auto-rotate
        chooseRow(R.id.pdfMargin, 1);            // 10%
        chooseRow(R.id.AutoFilterOptions, 2);    // black and white
        // Each -1 row is a toggle that flips from off to on with one click, which the On labels
        // below confirm.
        chooseRow(R.id.openPDFMode, -1);
        chooseRow(R.id.defaultCameraOptions, -1);
        chooseRow(R.id.AutoCorrPerspOptions, -1);
        chooseRow(R.id.cameraBatchMode, -1);
        chooseRow(R.id.deleteFast, -1);

        assertEquals("Minimal size", label(R.id.pdfQualityTextView));
        assertEquals("A5", label(R.id.pdfPageSizeTextView));
        assertEquals("Landscape (auto-rotate)", label(R.id.pdfPageOrientationTextView));
        assertEquals("10%", label(R.id.pdfMarginTextView));
        assertEquals("Black and white", label(R.id.stateOfAutoFilterConnected));
        for (int id : new int[]{R.id.openPdfModeTextView, R.id.stateOfCustomCamera, R.id.stateOfAutoCorrPerspConnected,
                R.id.cameraBatchModeTextView, R.id.deleteFastTextView})
            assertEquals("On", label(id));
        // Choosing low quality also turns on compression and sets JPEG quality to 50.
        assertTrue(GalleryView.compressFlag);
        assertEquals(50, GalleryView.jpegQuality);

        // A new start reads the choices back from the preferences alone.
        GalleryView.saveQuality = 2; GalleryView.pageSizeMode = 2; GalleryView.pageFormat = 1; GalleryView.pageSize = 0;
        GalleryView.marginMode = 0; GalleryView.moveMode = 0; GalleryView.deleteMode = 0; GalleryView.jpegQuality = 75;
        MainScreen.batchMode = 0; MainScreen.useDefaultCamera = false; Dimensions.autoCorrectEnabled = false;
        MainScreen.autoFilterMode = ImageFilterMode.OFF;
        AppRunner.start();
        assertEquals(0, GalleryView.saveQuality);
        assertEquals(50, GalleryView.jpegQuality);
        // Choices are stored as the app's own codes, not list positions: A5, picked at list index
        // 2, reads back as pageSizeMode 3.
        assertEquals(3, GalleryView.pageSizeMode);
        assertEquals(2, GalleryView.pageFormat);
        assertEquals(1, GalleryView.pageSize);
        assertEquals(1, GalleryView.marginMode);
        assertEquals(ImageFilterMode.values()[2], MainScreen.autoFilterMode);
        assertEquals(1, GalleryView.moveMode);
        assertTrue(MainScreen.useDefaultCamera);
        assertTrue(Dimensions.autoCorrectEnabled);
        assertEquals(1, MainScreen.batchMode);
        assertEquals(1, GalleryView.deleteMode);
        assertEquals("Landscape (auto-rotate)", label(R.id.pdfPageOrientationTextView));
        assertEquals("Black and white", label(R.id.stateOfAutoFilterConnected));

        // The new panel starts from the stored state: the dialogs check it, the toggles turn it off.
        GalleryView.pdfSettingsView.findViewById(R.id.pdfQuality).performClick();
        assertTrue(((RadioButton) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rdLow)).isChecked());
        GalleryView.pdfSettingsView.findViewById(R.id.pdfPageSize).performClick();
        // The size list opens with index 2 checked, the A5 picked in the first panel.
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        for (int row : new int[]{R.id.openPDFMode, R.id.defaultCameraOptions, R.id.AutoCorrPerspOptions, R.id.cameraBatchMode, R.id.deleteFast})
            chooseRow(row, -1);
        // Each toggle was 1 before these clicks; the sum of the three fields is expected to be
        // zero after one click each.
        assertEquals(0, GalleryView.moveMode + GalleryView.deleteMode + MainScreen.batchMode);
        assertFalse(MainScreen.useDefaultCamera || Dimensions.autoCorrectEnabled);
        SharedPreferences prefs = MainScreen.preferences;
        // Each key is read with a default of 1, so a key that was never written adds 1 and fails
        // the sum; a zero sum means all five were stored as 0.
        assertEquals(0, prefs.getInt("OpenPDF", 1) + prefs.getInt("DefaultCamera", 1) + prefs.getInt("AutoCorrect", 1)
                + prefs.getInt("BatchMode", 1) + prefs.getInt("HideDeleteAlert", 1));
    }

    /** Opens the browser the app started, goes to the top of the card, into the folder, and confirms. */
    static void chooseFolderInBrowser(MainScreen screen, String folder) {
        // Takes the intent the screen started and checks it targets the folder browser before
        // building that activity from it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainBrowserActivity.class.getName(), intent.getComponent().getClassName());
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class, intent).setup().get();
        // The browser's controls are found by child position in its root layout: the path header
        // at 0, up at 1, confirm at 3 and the list at 4.
        ViewGroup layout = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        View up = layout.getChildAt(1), confirm = layout.getChildAt(3);
        ListView list = (ListView) layout.getChildAt(4);
        // Climbs at most five levels until the header shows the external storage path, so a start
        // deep in the tree cannot loop forever.
        for (int i = 0; i < 5 && !Environment.getExternalStorageDirectory().getPath().equals(((TextView) layout.getChildAt(0)).getText().toString()); i++)
            up.performClick();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i).equals(folder + "/")) {
                shadowOf(list).performItemClick(i);
                break;
            }
        confirm.performClick();
        // Confirming the choice must finish the browser.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void pathRowsTakeTheFolderChosenInTheBrowser() throws Exception {
        MainScreen screen = AppRunner.start();
        String sd = Environment.getExternalStorageDirectory().getPath();
        // Both folders are created first so the browser can list them.
        new File(sd, "Scans").mkdirs();
        new File(sd, "Pictures").mkdirs();
        touch(MainScreen.galleryView.findViewById(R.id.mm_options_btn));

        GalleryView.pdfSettingsView.findViewById(R.id.pathToSavePDFtoSDLayout).performClick();
        // The row sets the browser's mode field to the PDF-path value before the browser opens;
        // the image row below expects the image-path value.
        assertEquals(v.CHOOSE_PDF_PATH_FROM_SETTINGS, BaseBrowserActivity.a_3);
        chooseFolderInBrowser(screen, "Scans");
        GalleryView.pdfSettingsView.findViewById(R.id.PathToSaveSDOptions).performClick();
        assertEquals(v.CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS, BaseBrowserActivity.a_3);
        chooseFolderInBrowser(screen, "Pictures");
        // Chosen paths are stored with a trailing slash, as the file name is later appended
        // straight to them.
        assertEquals(sd + "/Scans/", label(R.id.pathToSavePDFtoSD));
        assertEquals(sd + "/Pictures/", label(R.id.pathToSDForImage));

        // The next start saves PDFs and keeps documents there.
        screen = AppRunner.start();
        assertEquals(sd + "/Scans/", GalleryView.pdfSavePath);
        assertEquals(sd + "/Scans/", label(R.id.pathToSavePDFtoSD));
        // Documents are kept in a hidden folder under the chosen image path, inside its Documents
        // folder.
        assertTrue(GalleryView.documentPath.startsWith(sd + "/Pictures/" + GalleryView.hiddenFolderName + "/Documents/"));

        // With pages in the document the image path stays: a notice, no browser.
        ArrayList<String> paths = new ArrayList<>();
        // Imports one 300 by 400 page and waits up to 20 seconds for the page count to reach 1
        // before trying to change the path.
        paths.add(AppRunner.pagePhoto(new File(sd, "in/page.jpg"), 300, 400, "Page").getPath());
        new GalleryImporter().startImport(paths);
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 1, 20000));
        GalleryView.pdfSettingsView.findViewById(R.id.PathToSaveSDOptions).performClick();
        // No activity started means the browser was not opened; the notice dialog takes its place.
        assertNull(shadowOf(screen).getNextStartedActivity());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(screen.getString(R.string.instrToSetNewPath), shadowOf(notice).getTitle().toString());
    }

    @Test
    public void buyAndRemoveAdsOpenTheProDialogThenTheStoreOrTheOfflineNotice() throws Exception {
        MainScreen screen = AppRunner.start();
        touch(MainScreen.galleryView.findViewById(R.id.mm_buy_btn));
        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PDF Scanner PRO", shadowOf(pro).getTitle().toString());
        // The positive button of the pro dialog leads to the store intent, checked as a view
        // action on a market URI.
        pro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so work posted by the click has started its activity before the
        // check.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market", store.getData().getScheme());

        // Offline, from the hello screen's remove-ads entry (shown: ocrReady stays false).
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the same positive button must
        // show the connect notice and start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        touch(GalleryView.helloScreenView.findViewById(R.id.optionsMainActivity));
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_helloscreen_remove_ads));
        clickMenuItem(R.id.popup_helloscreen_remove_ads);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.pleaseConnectToInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The main options menu has the entry too.
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.popup_mm_remove_ads));
    }

    @Test
    public void bannersAndInterstitialAreCalledButShowNothingAndScreensLayOut() throws Exception {
        MainScreen screen = AppRunner.start();
        AdView banner = MainScreen.bannerAdView;
        View root = screen.findViewById(android.R.id.content);
        assertTrue(banner.isShown());
        // The banner is 50 dp tall; at a density of 1.5 that is Math.round(75.0) = 75 pixels.
        assertEquals(Math.round(50 * screen.getResources().getDisplayMetrics().density), banner.getHeight());
        int[] at = new int[2], rootAt = new int[2];
        banner.getLocationInWindow(at);
        root.getLocationInWindow(rootAt);
        // The banner's bottom edge must match the content root's bottom edge, placing it at the
        // foot of the screen.
        assertEquals(rootAt[1] + root.getHeight(), at[1] + banner.getHeight());
        Bitmap drawn = Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888);
        banner.draw(new Canvas(drawn));
        // A freshly created ARGB_8888 bitmap is fully transparent, so an equal result means the
        // banner drew nothing.
        assertTrue(drawn.sameAs(Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888)));
        assertNotNull(MainScreen.interstitialAd);
        // The interstitial object exists but never loads.
        assertFalse(MainScreen.interstitialAd.isLoaded());
        View bar = MainScreen.galleryView.findViewById(R.id.GalleryButtonsLinearLayout);
        assertEquals(root.getWidth(), bar.getWidth());

        // Archive, then folders, online: the shared banner moves there and the folders screen lays out.
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported so the screens below count as online.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        touch(MainScreen.galleryView.findViewById(R.id.mm_archive_btn));
        // Each screen is built from the intent the previous one started: archive leads to
        // documents, and its tag button leads to folders.
        DocumentsActivity documents = Robolectric.buildActivity(DocumentsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        touch(documents.findViewById(R.id.tagBtn));
        FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class, shadowOf(documents).getNextStartedActivity()).setup().get();
        AppRunner.idle(300);
        AppRunner.saveScreen(folders.getWindow().getDecorView(), "folders_banner");
        // The shared banner is moved under the folders screen's content view.
        assertEquals(folders.findViewById(android.R.id.content), MainScreen.bannerAdView.getParent());
        // The folders' own banner is never loaded, so it stays hidden beside the shared one.
        assertTrue(MainScreen.bannerAdView.isShown() && !FoldersActivity.adView.isShown());
        // The folders' button bar sits above the banners' strip.
        assertTrue(folders.findViewById(R.id.GalleryButtonsLinearLayout).getBottom() <= MainScreen.bannerAdView.getTop());
    }

    @Test
    public void trialStaysAfterTheStoreAndTheExportCarriesTheTrialLines() throws Exception {
        MainScreen screen = AppRunner.start();
        touch(MainScreen.galleryView.findViewById(R.id.mm_buy_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(screen).getNextStartedActivity());

        // Back from the store (a new start): still the trial.
        screen = AppRunner.start();
        // Returning from the store changes nothing: no full version, no ads flag, no OCR, no
        // credits, and the banner stays attached.
        assertFalse(MainScreen.fullVersion || MainScreen.adsAllowed || MainScreen.ocrReady);
        assertEquals(0, MainScreen.ocrCredits);
        assertNotNull(MainScreen.bannerAdView.getParent());

        // A page saved as PDF through Share > SD card > save in the settings path.
        ArrayList<String> paths = new ArrayList<>();
        paths.add(AppRunner.pagePhoto(new File(Environment.getExternalStorageDirectory(), "in/trial.jpg"), 300, 400, "Trial").getPath());
        new GalleryImporter().startImport(paths);
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 1, 20000));
        touch(MainScreen.galleryView.findViewById(R.id.mm_share_btn));
        // The share screen is built from the intent the share button started; its name field sets
        // the file name used below.
        Robolectric.buildActivity(ShareDocumentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ShareDocumentActivity.documentNameField.setText("Trial");
        // Touches the first row of the share list, the SD card entry, and the confirm dialog's
        // positive button starts the save.
        touch(ShareDocumentActivity.shareListView.getChildAt(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings path already ends with a slash, so the name is appended directly.
        File pdf = new File(GalleryView.pdfSavePath + "Trial.pdf");
        // Waits up to 30 seconds for a toast ending with the PDF's path; String.valueOf turns a
        // missing toast into the text null, which fails the check instead of throwing.
        assertTrue(AppRunner.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(pdf.getPath()), 30000));
        // The reader is closed by try-with-resources; the first page's text must hold both trial
        // lines, and on failure the message shows the extracted text.
        try (com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(pdf.getPath())) {
            String text = new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1);
            assertTrue(text, text.contains("PDF Scanner FREE") && text.contains("***Trial Version***"));
        }
    }
}
