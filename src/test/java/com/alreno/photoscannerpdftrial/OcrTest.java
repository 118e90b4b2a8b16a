/*
 * Robolectric tests that drive the app's OCR features from the user's side: a single page, the
 * whole document, the editable text screen, the share-text screen, and installing, choosing and
 * deleting OCR languages. startWithPages starts the app through AppRunner, imports named page
 * photos and clears the recorded activity starts. choose invokes the listener of the last popup
 * menu directly, and textScreen waits for the recorded intent of the text screen and builds that
 * activity by hand, because Robolectric records activity starts but does not launch them. Much of
 * the app's state lives in static fields of GalleryView, MainScreen and PDFSettingsView, so the
 * tests read those fields after driving the UI. labels and row read the rows of the language
 * dialog by their RadioButton.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.vudroid.core.MainBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** OCR: one page, the whole document, the text screen, the OCR text share screen and the OCR languages. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {

    /**
     * Path under sdCardRoot plus hiddenFolderName where OCR language files are read from; it has a
     * leading and a trailing slash, so it is joined straight after the folder name and a file name
     * such as deu.traineddata goes straight after it.
     */
    static final String TESSDATA = "/tessdata/tesseract-ocr/tessdata/";

    /** Clicks an item of the popup menu that is open now, through the listener the app gave it. */
    static void choose(int itemId) {
        // The popup is taken as the most recently shown one, so two calls in a row act on whatever
        // the previous step opened; the click listener is called directly, so no layout, touch or
        // visible menu view is needed.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static String read(File f) throws Exception {
        // Decodes the whole file as UTF-8 so the exported or saved text can be compared with what
        // the text screen shows.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Returns only once the gallery holds exactly one page per name and the import's progress
     * dialog has closed, so every test starts from a settled list.
     */
    static MainScreen startWithPages(String... names) throws Exception {
        MainScreen screen = AppRunner.start();
        GalleryTest.importPhotos(screen, names);
        // JpgImportTask adds the pages to the list on its own thread: the main looper stays idle
        // (no layout of the list) until it has added them all.
        for (int i = 0; i < 600 && GalleryView.pageCount != names.length; i++) Thread.sleep(50);
        // The sleep loop is capped at 600 × 50 ms = 30 s; after it, idleUntil also runs the main
        // looper, so the list is laid out and the progress dialog can close within another 30 s.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == names.length && !GalleryView.progressAlert.isShowing(), 30000));
        // Clears the starts recorded during the import, so the next started activity textScreen
        // finds is the one the OCR produced.
        shadowOf(screen).clearNextStartedActivities();
        return screen;
    }

    /** Waits for the screen to start the OCR text screen, then runs it. */
    static EditOCRTextActivity textScreen(MainScreen screen) throws Exception {
        // A one-element array lets the lambda keep the intent it pulled; getNextStartedActivity
        // consumes what it returns, so the loop stops on the first non-null intent and that same
        // intent is checked and used below.
        Intent[] started = new Intent[1];
        assertTrue(AppRunner.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 60000));
        assertEquals(EditOCRTextActivity.class.getName(), started[0].getComponent().getClassName());
        // Building the activity from the captured intent gives it the extras the app put on that
        // intent; setup runs it through create, start and resume.
        return Robolectric.buildActivity(EditOCRTextActivity.class, started[0]).setup().get();
    }

    /** The page's menu > OCR > "OCR (language)". */
    static EditOCRTextActivity ocrFirstPage(MainScreen screen) throws Exception {
        // The page menu item ocr_image opens the OCR popup that choose then clicks in.
        GalleryTest.pageMenu(screen.galleryView.pageListView, 0, R.id.ocr_image);
        choose(R.id.saveOCRandShare);
        return textScreen(screen);
    }

    /** The settings panel's OCR-language row; returns the rows of the language dialog. */
    static ViewGroup openLanguages() {
        GalleryView.pdfSettingsView.findViewById(R.id.ocrLanguage).performClick();
        return languageRows();
    }

    static ViewGroup languageRows() {
        // The language list is the first child of the dialog's custom view; besides language rows
        // with a RadioButton it holds an "Add language" row that is a plain TextView.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return (ViewGroup) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
    }

    /**
     * Builds a one-line summary such as "English*|Add language|": a row with a language
     * RadioButton gives its text plus "*" when it is checked, any other row is read as a TextView,
     * and each row ends with '|'.
     */
    static String labels(ViewGroup rows) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            View radio = row.findViewById(R.id.language);
            s.append(radio != null ? ((RadioButton) radio).getText() + (((RadioButton) radio).isChecked() ? "*" : "")
                    : ((TextView) row).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void ocrOnePageFromGalleryMenuOpensTextScreen() throws Exception {
        // Two pages, so the test can check that only the first page was recognised and the second
        // page's text is absent.
        MainScreen screen = startWithPages("HELLO SCANNER", "OTHER PAGE");
        GalleryTest.pageMenu(screen.galleryView.pageListView, 0, R.id.ocr_image);
        choose(R.id.saveOCRandShare);
        // Taken straight after the menu click, so the latest dialog is the spinner shown before
        // recognition starts.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());

        EditOCRTextActivity text = textScreen(screen);
        String got = text.editText.getText().toString();
        assertTrue(got, got.contains("HELLO SCANNER") && !got.contains("OTHER"));
        // The spinner gave way to the OCR progress dialog, and that closed at the end.
        assertFalse(spinner.isShowing());
        // The OCR progress dialog is found among all dialogs ever shown by its title string; if
        // several match, the last one shown wins.
        Dialog progress = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (screen.getString(R.string.progressOCRPageNumber).equals(shadowOf(d).getTitle())) progress = d;
        assertNotNull(progress);
        assertFalse(progress.isShowing());
    }

    @Test
    public void ocrWholeDocumentWritesPagesToTxtAndOpensTextScreen() throws Exception {
        // The second page is blank: Tesseract finds no regions on it and the page's section stays empty.
        Bitmap blank = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        // A white 600x800 JPEG is written to DCIM as BLANK.jpg before startWithPages lists BLANK
        // among the page names.
        blank.eraseColor(Color.WHITE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "BLANK.jpg"))) {
            blank.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        MainScreen screen = startWithPages("FIRST PAGE", "BLANK", "THIRD PAGE");

        // The menu key's options menu > OCR > "OCR (language)".
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // The menu key opened the options popup; popup_mm_ocr opens the OCR choices, from which
        // saveOCRandShare starts the whole-document run.
        choose(R.id.popup_mm_ocr);
        choose(R.id.saveOCRandShare);
        // Unlike the single page, the whole-document run shows GalleryView.progressAlert, which is
        // waited for before the text screen.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.progressAlert.isShowing(), 30000));
        EditOCRTextActivity text = textScreen(screen);

        // The export is written to pdfSavePath as exportName + ".txt".
        String txt = read(new File(GalleryView.pdfSavePath, GalleryView.exportName + ".txt"));
        // (?s) lets .* cross line breaks; each page is "PAGE n", a blank line, its text and a
        // blank line, so the blank page 2 yields "PAGE 2\n\n" followed directly by its closing
        // "\n\n".
        assertTrue(txt, txt.matches("(?s)PAGE 1\n\n.*FIRST PAGE.*\n\nPAGE 2\n\n\n\nPAGE 3\n\n.*THIRD PAGE.*\n\n"));
        // The text screen shows exactly the file's content.
        assertEquals(txt, text.editText.getText().toString());
        assertFalse(GalleryView.progressAlert.isShowing());
        assertEquals(screen.getString(R.string.OCRCompletedMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelDocumentOcrAsksAndYesStopsIt() throws Exception {
        // Three pages keep the run going long enough for Cancel and Back to be pressed while it is
        // busy.
        MainScreen screen = startWithPages("PAGE ONE", "PAGE TWO", "PAGE THREE");
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        choose(R.id.popup_mm_ocr);
        choose(R.id.saveOCRandShare);
        // busyFlag is true while the document OCR is running; both conditions are needed before
        // Cancel is pressed.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.progressAlert.isShowing() && screen.galleryView.busyFlag, 30000));

        // The progress dialog's Cancel asks; No goes on.
        GalleryView.progressAlert.findViewById(R.id.buttonCancelLoading).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.messageCancelOCRmessage), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(100);
        // After No, the run is still busy and its progress dialog is still up.
        assertTrue(screen.galleryView.busyFlag && GalleryView.progressAlert.isShowing());

        // Back asks too; Yes stops the OCR: the dialogs close and the text screen never opens.
        GalleryView.progressAlert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back on the progress dialog shows a fresh confirmation, which is now the latest alert
        // dialog.
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stopping is complete when the busy flag is clear, pdfTask is no longer running and the
        // options menu dialog has closed.
        assertTrue(AppRunner.idleUntil(() -> !screen.galleryView.busyFlag && !screen.galleryView.pdfTask.running
                && !screen.galleryView.optionsMenuDialog.isShowing(), 60000));
        // Three more seconds of idling give any late start of the text screen time to be recorded
        // before the assertion that none was started.
        AppRunner.idle(3000);
        assertFalse(GalleryView.progressAlert.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void textScreenEditsSharesSavesTxtAndAsksBeforeLeaving() throws Exception {
        MainScreen screen = startWithPages("SAVE ME", "OTHER PAGE");
        EditOCRTextActivity text = ocrFirstPage(screen);
        // The bar is the first child of the edit field's parent; its children are 0 Back, 1 Send
        // and 2 Save.
        ViewGroup bar = (ViewGroup) ((ViewGroup) text.editText.getParent()).getChildAt(0);
        text.editText.setText("Edited words");

        // Send text: a chooser over a plain-text send.
        GalleryTest.tap(bar.getChildAt(1));
        // The chooser is recorded on the text activity itself; its EXTRA_INTENT carries the
        // plain-text send with the edited words.
        Intent chooser = shadowOf(text).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Edited words", send.getStringExtra(Intent.EXTRA_TEXT));

        // Save: the folder browser in its .txt mode; OK writes <folder><name>.txt.
        GalleryTest.tap(bar.getChildAt(2));
        Intent[] started = new Intent[1];
        // The folder browser's start is recorded on the main screen, not on the text activity, so
        // it is read from shadowOf(screen).
        assertTrue(AppRunner.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null, 10000));
        assertEquals(MainBrowserActivity.class.getName(), started[0].getComponent().getClassName());
        MainBrowserActivity browser = Robolectric.buildActivity(MainBrowserActivity.class, started[0]).setup().get();
        // The browser's layout: child 0 shows the current folder path, child 2 is the file-name
        // field and child 3 is OK.
        ViewGroup ui = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // The expected file is the shown folder plus "/notes.txt", matching the name typed into
        // the field below.
        File saved = new File(((TextView) ui.getChildAt(0)).getText() + "/notes.txt");
        ((TextView) ui.getChildAt(2)).setText("notes");
        ui.getChildAt(3).performClick();
        assertTrue(AppRunner.idleUntil(saved::exists, 10000));
        // A short idle after the file appears lets the success toast be posted before it is read.
        AppRunner.idle(200);
        assertEquals("Edited words", read(saved));
        assertEquals("Succesfully save .txt to: " + saved.getPath(), ShadowToast.getTextOfLatestToast());

        // Back asks first: No stays, Yes leaves.
        GalleryTest.tap(bar.getChildAt(0));
        // Button 0 of the bar asks the same exit question as the system Back below.
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.messageExitNoSave), shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(100);
        assertFalse(text.isFinishing());
        // System Back asks again; its positive button finishes the text screen.
        text.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertTrue(text.isFinishing());
    }

    @Test
    public void shareOcrTextScreenListsTargetsAndItsLanguageRowOpensLanguages() throws Exception {
        // AppRunner.start prepares the static app state, such as GalleryView.documentName, that
        // the share screen reads.
        AppRunner.start();
        // Nothing in the app starts this screen; it is started here as the manifest declares it.
        ShareOCRTextActivity share = Robolectric.buildActivity(ShareOCRTextActivity.class).setup().get();
        assertEquals(GalleryView.documentName, ShareOCRTextActivity.documentNameField.getText().toString());
        // The first target listed by the share screen is labelled "SD card".
        assertEquals("SD card", ((ListItem) ShareOCRTextActivity.listView.getAdapter().getItem(0)).label);
        share.findViewById(R.id.ocrLanguage).performClick();
        assertEquals(share.getString(R.string.OCRSelectLanguage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Clicking the language row shows the language dialog and also finishes the share screen.
        assertTrue(share.isFinishing());
    }

    @Test
    public void languageDownloadFromLocalAddressInstallsIt() throws Exception {
        MainScreen screen = AppRunner.start();
        ViewGroup rows = openLanguages();
        // Before any download, English is the only language and it is checked.
        assertEquals("English*|Add language|", labels(rows));

        // Add language > German: a DownloadManager request from the configured address on this machine.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        // Clicking "Add language" shows a new dialog of downloadable languages, so the rows are
        // read again from the latest dialog.
        View german = row(languageRows(), "German");
        german.findViewById(R.id.language).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The single request is the last one recorded; its URI and destination are checked below.
        DownloadManager.Request request = downloads.getRequest(downloads.getRequestCount() - 1);
        assertEquals("http://localhost:8080/tessdata/deu.traineddata", shadowOf(request).getUri().toString());
        // The destination lies in the public Downloads folder under hiddenFolderName/tessdata, not
        // where OCR reads from.
        File target = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                GalleryView.hiddenFolderName + "/tessdata/deu.traineddata"), target);
        // MainScreen.progressDialog stays up until the matching download's completion broadcast is
        // handled.
        assertTrue(MainScreen.progressDialog.isShowing());

        // The download finishes: its file is where the request said, then the system's broadcast;
        // LanguageInstallTask moves it where OCR reads it and the language list shows it.
        File installed = new File(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + TESSDATA + "deu.traineddata");
        target.getParentFile().mkdirs();
        // A copy of eng.traineddata stands where the download would land, so the installed file is
        // a usable language file.
        Files.copy(new File(installed.getParent(), "eng.traineddata").toPath(), target.toPath());
        // Another download's end is not this one's: nothing is installed yet.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId() + 1));
        AppRunner.idle(100);
        assertTrue(MainScreen.progressDialog.isShowing());
        // The broadcast with the request's own id is the one that starts the install.
        screen.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        // The install is done when the file has moved from the download target to the OCR folder
        // and the settings panel's progress has closed.
        assertTrue(AppRunner.idleUntil(() -> installed.exists() && !target.exists() && !PDFSettingsView.progress.isShowing(), 20000));
        assertFalse(MainScreen.progressDialog.isShowing());
        assertNotNull(row(languageRows(), "German"));

        // Offline: the no-network notice instead of a download.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rows = openLanguages();
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        row(languageRows(), "French").findViewById(R.id.language).performClick();
        assertEquals(screen.getString(R.string.pleaseConnectToInternet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The request count is still 1: no download was queued while offline.
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void chosenLanguageIsKeptAndRunsTheWaitingOcrThenDeleteFallsBackToEnglish() throws Exception {
        MainScreen screen = startWithPages("HELLO AGAIN", "OTHER PAGE");
        // Copying the English data as deu.traineddata makes German available without a download;
        // REPLACE_EXISTING lets the copy succeed if a deu file is already there.
        File tessdata = new File(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + TESSDATA);
        File deu = new File(tessdata, "deu.traineddata");
        Files.copy(new File(tessdata, "eng.traineddata").toPath(), deu.toPath(), StandardCopyOption.REPLACE_EXISTING);

        // Page menu > OCR > change language: the language list; German runs the page's OCR in German.
        GalleryTest.pageMenu(screen.galleryView.pageListView, 0, R.id.ocr_image);
        // saveChangeOCRLang opens the language list; picking a row there both stores the language
        // and runs the page OCR that was waiting for it.
        choose(R.id.saveChangeOCRLang);
        row(languageRows(), "German").findViewById(R.id.language).performClick();
        // The choice shows up in five places: the static code, the stored code and name, the
        // settings row label and the edit-mode button label.
        assertEquals("deu", MainScreen.ocrLanguageCode);
        assertEquals("deu", MainScreen.preferences.getString("OCRLanguageCodeValue", null));
        assertEquals("German", MainScreen.preferences.getString("OCRLanguageNameValue", null));
        assertEquals("German", ((TextView) PDFSettingsView.ocrLanguageOption.findViewById(R.id.ocrChooseLanguageTextView)).getText().toString());
        assertEquals("German", ((TextView) EditModeView.editModeInstance.findViewById(R.id.textForButton)).getText().toString());
        // The German file is a copy of the English one, so the English page text is still
        // recognised.
        assertTrue(ocrText(textScreen(screen)).contains("HELLO AGAIN"));

        // Delete German: the file goes and English is back.
        ViewGroup rows = openLanguages();
        // Picking German moved the check mark from English to German.
        assertTrue(labels(rows), labels(rows).contains("German*|") && labels(rows).contains("English|"));
        // The row's delete button asks first; the positive button deletes.
        row(rows, "German").findViewById(R.id.deleteLanguageBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(100);
        assertFalse(deu.exists());
        // The deleted row is removed from the same rows group that was opened before.
        assertNull(row(rows, "German"));
        assertEquals("eng", MainScreen.ocrLanguageCode);
        assertEquals("eng", MainScreen.preferences.getString("OCRLanguageCodeValue", null));
        assertEquals("English", ((TextView) PDFSettingsView.ocrLanguageOption.findViewById(R.id.ocrChooseLanguageTextView)).getText().toString());
    }

    static String ocrText(EditOCRTextActivity text) {
        return text.editText.getText().toString();
    }

    /** The row of the language list that shows this name, or null. */
    static View row(ViewGroup rows, String name) {
        // Rows without a language RadioButton, such as "Add language", are skipped; contentEquals
        // compares the name with the CharSequence the button returns, and the first match is
        // returned.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View radio = rows.getChildAt(i).findViewById(R.id.language);
            if (radio != null && name.contentEquals(((RadioButton) radio).getText())) return rows.getChildAt(i);
        }
        return null;
    }
}
