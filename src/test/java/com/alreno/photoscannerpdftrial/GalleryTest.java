/*
 * Robolectric tests that drive the scanner app's gallery, archive and folder screens the way a
 * user would, through taps, dialog buttons, popup menus and a faked system picker result, and then
 * check both the app's static fields and the JPEG files under the hidden folder on external
 * storage. Each test seeds page photos on disk, starts the app with AppRunner.start, opens further
 * activities by building them from the intents the screen started, and compares MD5 hashes to
 * follow pages as they move, are renamed or are deleted. The screens share static state
 * (GalleryView, DocumentsActivity, FoldersActivity, MainScreen.preferences), so the helpers read
 * results there rather than from activity instances. HeldPages swaps itself in as
 * GalleryView.pageList so a test can pause the app's worker mid-import or mid-load and cancel at a
 * known page.
 */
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
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.photomyne.albumscanner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Issue 4: the page list, the archive, the folders and the cancel questions, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** App statics outlive a test in this JVM; a fresh process starts with these values. */
    @Before
    public void freshStatics() {
        EditModeView.editing = false;
        EditModeView.editBusy = false;
        GalleryView.deleteMode = 0;
        FoldersActivity.isActive = true;
    }

    /**
     * Sends a DOWN and then an UP at (5, 5) in the view's own coordinates, 50 ms apart, with both
     * events sharing downTime t so the view reads them as one gesture; dispatching straight to the
     * view runs its own touch and click handling without a window or layout hit test.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
    }

    /**
     * Arrays.toString turns the 16-byte digest into text such as "[12, -3, ...]", so assertEquals
     * compares contents rather than array identity; Files.readAllBytes throws if the file is
     * absent, so a hash call also asserts that the file exists.
     */
    static String hash(String path) throws Exception {
        return Arrays.toString(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(new File(path).toPath())));
    }

    /** Picks the given photos through the hello screen's import image and the system picker's result. */
    static void importPhotos(MainScreen screen, String... names) throws Exception {
        // Source photos sit in DCIM on external storage, apart from the app's hidden folder, so
        // the import has to copy them in.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        ClipData clip = null;
        for (String name : names) {
            File f = new File(dir, name + ".jpg");
            // A photo already on disk from an earlier call with the same name is reused rather
            // than written again.
            if (!f.exists())
                AppRunner.pagePhoto(f, 600, 800, name);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            // The first name creates the ClipData with label "pages" and MIME type image/jpeg, and
            // later names are appended as items; with no names the clip stays null.
            if (clip == null) clip = new ClipData("pages", new String[]{"image/jpeg"}, item);
            else clip.addItem(item);
        }
        tap(GalleryView.helloScreenView.findViewById(R.id.image2));
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // A one-element array, because the lambda may only capture effectively final locals and
        // still has to hand the found intent back out.
        ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        // Only a start with request code 1 counts as the picker; the loop polls until one appears
        // or the 10000 limit runs out.
        assertTrue(AppRunner.idleUntil(() -> (picker[0] = shadow.getNextStartedActivityForResult()) != null && picker[0].requestCode == 1, 10000));
        // Clearing the queue keeps later getNextStartedActivity checks from picking up this picker
        // intent.
        shadow.clearNextStartedActivities();
        Intent data = new Intent();
        data.setClipData(clip);
        // Delivers RESULT_OK with the clip to the screen's result handling, as the system picker
        // would once the user has chosen the photos.
        shadow.receiveResult(picker[0].intent, Activity.RESULT_OK, data);
    }

    @Test
    public void pageListOpensMovesDeletesAndRenames() throws Exception {
        // A document named Taken is seeded in folder Recent so that renaming to "Taken" later
        // collides with it.
        String hidden = Environment.getExternalStorageDirectory() + "/" + GalleryView.hiddenFolderName;
        AppRunner.pagePhoto(new File(hidden + "/Documents/Recent/Taken/000.jpg"), 600, 800, "Taken");
        MainScreen screen = AppRunner.start();
        importPhotos(screen, "Page A", "Page B", "Page C");
        // Waits for all three pages to be added and for the progress dialog to close, so the rows
        // and files below exist.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 3 && !GalleryView.progressAlert.isShowing(), 30000));
        ListView list = screen.galleryView.pageListView;
        AppRunner.idle(500);
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "gallery_pages");
        assertEquals(View.INVISIBLE, GalleryView.helloScreenView.getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Both paths end with a separator, so a file name is appended directly: the page files are
        // 000.jpg, 001.jpg and so on, thumbnails carry a "th" prefix, and savePagesPath holds the
        // original copies.
        String doc = GalleryView.documentPath, orig = GalleryView.savePagesPath;
        String[] page = new String[3], thumb = new String[3], copy = new String[3];
        // Each slot's hash of page, thumbnail and original is recorded so that each one can be
        // followed to its new position after the move and the deletes.
        for (int i = 0; i < 3; i++) {
            page[i] = hash(String.format(doc + "%03d.jpg", i));
            thumb[i] = hash(String.format(doc + "th%03d.jpg", i));
            copy[i] = hash(String.format(orig + "%03d.jpg", i));
        }

        // A tap on page 2 opens the slider on it.
        list.getChildAt(1).findViewById(R.id.thumbImage).performClick();
        // Robolectric only records started activities, so the slider intent is read here and its
        // activity is built by hand below.
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivity() != null, 10000));
        Intent slider = shadow.getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), slider.getComponent().getClassName());
        // Row index 1 maps to file 001.jpg, the second page.
        assertEquals(doc + "001.jpg", screen.galleryView.selectedPagePath);
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, slider).setup().get();
        AppRunner.idle(500);
        assertEquals(1, PagerActivity.pager.getCurrentItem());
        // The slider shows a one-based counter: item 1 of 3 reads "2/3".
        assertEquals("2/3", PagerActivity.pageNumber.getText().toString());
        pager.finish();

        // Move: page 3's menu, then a tap on page 1 puts it first.
        pageMenu(list, 2, R.id.move_image);
        // The move mode view stays visible until the destination row is tapped.
        assertEquals(View.VISIBLE, screen.galleryView.customGalleryView.getVisibility());
        list.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        AppRunner.idle(200);
        assertEquals(View.INVISIBLE, screen.galleryView.customGalleryView.getVisibility());
        // Moving old page 3 (index 2) to the front shifts the others down: slots 0, 1, 2 now hold
        // the old 2, 0, 1, and the thumbnails and originals follow the pages.
        int[] order = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(page[order[i]], hash(String.format(doc + "%03d.jpg", i)));
            assertEquals(thumb[order[i]], hash(String.format(doc + "th%03d.jpg", i)));
            assertEquals(copy[order[i]], hash(String.format(orig + "%03d.jpg", i)));
        }

        // A tap on the title renames the document: a taken name is refused and asked again; a
        // free one renames its folder and its originals' folder, a '%' in it kept as it is.
        tap(screen.galleryView.findViewById(R.id.topOfDocsView));
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.newDocumentName)).setText("Taken");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // The refusal is a toast, and the document folder under its old name is still in place.
        assertEquals(screen.getString(R.string.messageAlreadyUsing), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(doc).isDirectory());
        // The rename dialog is fetched again, because the name has to be asked for again while the
        // dialog stays showing.
        rename = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.newDocumentName)).setText("Receipts 100%");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        assertEquals("Receipts 100%", ((TextView) screen.galleryView.findViewById(R.id.topOfDocsView)).getText().toString());
        // Both the pages' folder and the originals' folder lose their old names.
        assertFalse(new File(doc).exists() || new File(orig).exists());
        doc = GalleryView.documentPath;
        orig = GalleryView.savePagesPath;
        assertTrue(doc.endsWith("/Documents/Recent/Receipts 100%/") && orig.endsWith("/Original/Recent/Receipts 100%/"));
        // After the move, slot 0 holds the old third page, so its hash is page[2]; the path is
        // joined by plain concatenation because the new name contains '%'.
        assertEquals(page[2], hash(doc + "000.jpg"));
        assertEquals(copy[2], hash(orig + "000.jpg"));

        // Delete asks first; Yes removes the first page (old page 3) and renumbers the other two.
        pageMenu(list, 0, R.id.delete_image);
        // With the default delete setting, a confirmation dialog comes before anything is removed.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        assertEquals(2, GalleryView.pageCount);
        assertEquals(2, list.getAdapter().getCount());
        // Old page 3 was at slot 0, so the old pages 1 and 2 slide down to slots 0 and 1; their
        // hashes are page[0] and page[1].
        for (int i = 0; i < 2; i++) {
            // Only the file name goes through String.format here: doc now ends in "100%/", and
            // placing it in the format string would make String.format read "%/" as an unknown
            // conversion and throw.
            assertEquals(page[i], hash(doc + String.format("%03d.jpg", i)));
            assertEquals(thumb[i], hash(doc + String.format("th%03d.jpg", i)));
            assertEquals(copy[i], hash(orig + String.format("%03d.jpg", i)));
        }
        // No file is left at slot 2 in either folder after the renumbering.
        assertFalse(new File(doc + "002.jpg").exists() || new File(doc + "th002.jpg").exists() || new File(orig + "002.jpg").exists());

        // With fast delete on (settings row) pages go at once; the last one brings back the hello screen.
        GalleryView.pdfSettingsView.findViewById(R.id.deleteFast).performClick();
        // The settings row stores HideDeleteAlert = 1 in the app preferences, and from then on the
        // menu's delete item removes pages without a dialog.
        assertEquals(1, MainScreen.preferences.getInt("HideDeleteAlert", 0));
        pageMenu(list, 0, R.id.delete_image);
        // With no dialog, the idle inside pageMenu is enough for the delete to finish: one page is
        // left, and it is the old page[1] now at slot 000.
        assertEquals(1, GalleryView.pageCount);
        assertEquals(page[1], hash(doc + "000.jpg"));
        assertEquals(copy[1], hash(orig + "000.jpg"));
        pageMenu(list, 0, R.id.delete_image);
        assertEquals(0, GalleryView.pageCount);
        // The document folder still exists and is empty, so list() returns an empty array rather
        // than null.
        assertEquals(0, new File(doc).list().length);
        assertEquals(View.VISIBLE, GalleryView.helloScreenView.getVisibility());
        // A second click on the same row turns fast delete off again, bringing deleteMode back to
        // 0 for the rest of the run.
        GalleryView.pdfSettingsView.findViewById(R.id.deleteFast).performClick();
        assertEquals(0, GalleryView.deleteMode);
    }

    @Test
    public void archiveListsOpensMakesDeletesAndSearchesDocuments() throws Exception {
        // Old Letter gets two pages and thumbnails in Recent but no originals; Plan lives in
        // folder Work, so the archive, which opens on Recent, should not list it.
        String hidden = Environment.getExternalStorageDirectory() + "/" + GalleryView.hiddenFolderName;
        for (int i = 0; i < 2; i++) {
            AppRunner.pagePhoto(new File(String.format(hidden + "/Documents/Recent/Old Letter/%03d.jpg", i)), 600, 800, "Letter " + i);
            AppRunner.pagePhoto(new File(String.format(hidden + "/Documents/Recent/Old Letter/th%03d.jpg", i)), 150, 200, "Letter " + i);
        }
        AppRunner.pagePhoto(new File(hidden + "/Documents/Work/Plan/000.jpg"), 600, 800, "Plan");
        AppRunner.pagePhoto(new File(hidden + "/Documents/Work/Plan/th000.jpg"), 150, 200, "Plan");
        MainScreen screen = AppRunner.start();

        // The hello screen's archive button opens the documents of folder Recent; Plan (folder Work) is hidden.
        DocumentsActivity archive = openArchive(screen, GalleryView.helloScreenView.findViewById(R.id.archiveBtnMainActivity));
        AppRunner.saveScreen(archive.getWindow().getDecorView(), "archive");
        View letter = documentRow("Old Letter");
        // galleryListLabel2 shows the page count, and galleryListLabel3 carries text that must not
        // be empty.
        assertEquals("2", ((TextView) letter.findViewById(R.id.galleryListLabel2)).getText().toString());
        assertTrue(((TextView) letter.findViewById(R.id.galleryListLabel3)).getText().length() > 0);
        // The row's entry is found by its index in names(), which follows the same order as
        // documentList.
        assertTrue(GalleryView.documentList.get(names().indexOf("Old Letter")).getThumbnail().getWidth() > 1);
        int blue = archive.getResources().getColor(R.color.blueAndroid);
        // The New Document row is drawn in blueAndroid while the Old Letter row is not, so the
        // colour marks out one row.
        assertEquals(blue, ((TextView) documentRow("New Document").findViewById(R.id.galleryListLabel)).getCurrentTextColor());
        assertFalse(blue == ((TextView) letter.findViewById(R.id.galleryListLabel)).getCurrentTextColor());
        assertEquals(null, documentRow("Plan"));

        // Tapping a document loads it into the gallery behind its progress dialog, and the archive closes.
        tap(letter);
        // Both conditions are needed: the archive closes, and the gallery ends up holding the
        // document's two pages.
        assertTrue(AppRunner.idleUntil(() -> archive.isFinishing() && GalleryView.pageCount == 2, 20000));
        assertEquals("Old Letter", ((TextView) screen.galleryView.findViewById(R.id.topOfDocsView)).getText().toString());
        assertEquals(2, screen.galleryView.pageListView.getAdapter().getCount());
        assertEquals(View.INVISIBLE, GalleryView.helloScreenView.getVisibility());
        // Loading the document leaves an original copy of its second page under Original/Recent,
        // even though none was seeded.
        assertTrue(new File(hidden + "/Original/Recent/Old Letter/001.jpg").exists());

        // New document: a taken name is refused with the code's message, a free one becomes the open document.
        DocumentsActivity archive2 = openArchive(screen, screen.galleryView.findViewById(R.id.mm_archive_btn));
        tap(archive2.findViewById(R.id.ggAdd));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) name.findViewById(R.id.newDocNameET);
        assertEquals("New Document", field.getText().toString());
        field.setText("Old Letter");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // The refusal for a taken name comes as a dialog message, not a toast, and the archive
        // stays open.
        assertEquals("Folder Old Letter already exists! Please try different name",
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(archive2.isFinishing());
        tap(archive2.findViewById(R.id.ggAdd));
        name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.newDocNameET)).setText("Invoices");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // A free name closes the archive and creates both the Documents and the Original folder
        // for the new document.
        assertTrue(archive2.isFinishing());
        assertTrue(new File(hidden + "/Documents/Recent/Invoices").isDirectory());
        assertTrue(new File(hidden + "/Original/Recent/Invoices").isDirectory());
        assertEquals("Invoices", ((TextView) screen.galleryView.findViewById(R.id.topOfDocsView)).getText().toString());
        assertEquals(0, screen.galleryView.pageListView.getAdapter().getCount());
        // An empty open document has no rows, so the hello screen comes back.
        assertEquals(View.VISIBLE, GalleryView.helloScreenView.getVisibility());

        // Search "lett" shows only matching rows; Back ends the search.
        DocumentsActivity archive3 = openArchive(screen, GalleryView.helloScreenView.findViewById(R.id.archiveBtnMainActivity));
        tap(archive3.findViewById(R.id.layoutDocsSearchBtn));
        // Setting the text directly, with no key events, is enough for the list to filter down to
        // names containing "lett".
        DocumentsActivity.searchEditText.setText("lett");
        AppRunner.idle(200);
        assertEquals(null, documentRow("Invoices"));
        assertNotNull(documentRow("Old Letter"));
        archive3.onBackPressed();
        AppRunner.idle(200);
        // Back ends the search and brings the full list back, while the archive itself stays open.
        assertNotNull(documentRow("Invoices"));

        // Delete: the first tap starts selection, a row tap checks it, the second tap asks; Yes deletes its folders.
        tap(archive3.findViewById(R.id.ggDelete));
        tap(documentRow("Old Letter"));
        tap(archive3.findViewById(R.id.ggDelete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // Deleting a document removes its pages folder and its originals folder.
        assertFalse(new File(hidden + "/Documents/Recent/Old Letter").exists());
        assertFalse(new File(hidden + "/Original/Recent/Old Letter").exists());
        assertFalse(names().contains("Old Letter"));
        assertEquals(null, documentRow("Old Letter"));

        // Back closes the archive.
        tap(archive3.findViewById(R.id.ggBackBtn));
        assertTrue(archive3.isFinishing());
    }

    @Test
    public void sortOrdersByDateAndNameAndKeepsTheOpenDocument() throws Exception {
        String hidden = Environment.getExternalStorageDirectory() + "/" + GalleryView.hiddenFolderName;
        // Beta (d = 0) gets one page, because i runs up to 0, and Alpha (d = 1) gets three,
        // because i runs up to 2.
        String[] docs = {"Beta", "Alpha"};
        for (int d = 0; d < 2; d++) {
            for (int i = 0; i <= 2 * d; i++) {
                AppRunner.pagePhoto(new File(String.format(hidden + "/Documents/Recent/" + docs[d] + "/%03d.jpg", i)), 600, 800, docs[d]);
                AppRunner.pagePhoto(new File(String.format(hidden + "/Documents/Recent/" + docs[d] + "/th%03d.jpg", i)), 150, 200, docs[d]);
            }
            // The folder time is set after its files are written, since writing files into a
            // directory updates its modification time; Beta gets 1600000000000 and Alpha
            // 1700000000000, so Alpha is newer, and New Document, made at start, is newest.
            new File(hidden + "/Documents/Recent/" + docs[d]).setLastModified(1600000000000L + d * 100000000000L);
        }
        MainScreen screen = AppRunner.start();
        openArchive(screen, GalleryView.helloScreenView.findViewById(R.id.archiveBtnMainActivity));
        // The four options give: A1 newest first (New Document, Alpha, Beta), A2 oldest first, A6
        // by name ascending, and A5 by name descending (New Document, Beta, Alpha).
        sort(R.id.A1);
        assertEquals(Arrays.asList("New Document", "Alpha", "Beta"), names());
        sort(R.id.A2);
        assertEquals(Arrays.asList("Beta", "Alpha", "New Document"), names());
        sort(R.id.A6);
        assertEquals(Arrays.asList("Alpha", "Beta", "New Document"), names());
        sort(R.id.A5);
        assertEquals(Arrays.asList("New Document", "Beta", "Alpha"), names());

        // Pages added after a sort count for the open document, not for the one now at its old place.
        importPhotos(screen, "One", "Two");
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 2 && !GalleryView.progressAlert.isShowing(), 20000));
        // The entry at index 0, New Document, reads 2 for its two imports, while Alpha at index 2
        // keeps 3 for its three seeded pages, so the count follows the document and not the list
        // slot.
        assertEquals(2, GalleryView.documentList.get(0).getPosition());
        assertEquals(3, GalleryView.documentList.get(2).getPosition());
    }

    /**
     * Taps the archive title to open the sort dialog, clicks the option's view inside that dialog,
     * and idles so the list is reordered before names() is read.
     */
    static void sort(int option) throws Exception {
        tap(DocumentsActivity.topTitleView);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
        AppRunner.idle(200);
    }

    @Test
    public void foldersListAddDeleteAndOpenANewDocumentThere() throws Exception {
        String hidden = Environment.getExternalStorageDirectory() + "/" + GalleryView.hiddenFolderName;
        // Work holds one document with its page, thumbnail and original, so deleting Work can be
        // checked in both trees.
        AppRunner.pagePhoto(new File(hidden + "/Documents/Work/Plan/000.jpg"), 600, 800, "Plan");
        AppRunner.pagePhoto(new File(hidden + "/Documents/Work/Plan/th000.jpg"), 150, 200, "Plan");
        AppRunner.pagePhoto(new File(hidden + "/Original/Work/Plan/000.jpg"), 600, 800, "Plan");
        MainScreen screen = AppRunner.start();
        DocumentsActivity archive = openArchive(screen, GalleryView.helloScreenView.findViewById(R.id.archiveBtnMainActivity));
        FoldersActivity folders = openFolders(archive);
        // Folders come from GalleryView.folderList, listed by name; Recent is drawn in
        // blueAndroid, unlike the others.
        assertEquals(Arrays.asList("Recent", "Work"), folderNames());
        int blue = folders.getResources().getColor(R.color.blueAndroid);
        assertEquals(blue, ((TextView) folderRow("Recent").findViewById(R.id.folderName)).getCurrentTextColor());

        // New folder by name.
        tap(folders.findViewById(R.id.ggAdd));
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) name.findViewById(R.id.newDocNameET);
        // The add dialog reuses the newDocNameET field and starts it with "New Folder".
        assertEquals("New Folder", field.getText().toString());
        field.setText("Trips");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        assertTrue(new File(hidden + "/Documents/Trips").isDirectory());
        // Trips is placed by name between Recent and Work.
        assertEquals(Arrays.asList("Recent", "Trips", "Work"), folderNames());
        AppRunner.saveScreen(folders.getWindow().getDecorView(), "folders");

        // Delete: select Work, confirm; its documents and originals go.
        tap(folders.findViewById(R.id.ggDelete));
        tap(folderRow("Work"));
        tap(folders.findViewById(R.id.ggDelete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // Deleting a folder removes it from both the Documents tree and the Original tree.
        assertFalse(new File(hidden + "/Documents/Work").exists() || new File(hidden + "/Original/Work").exists());
        assertEquals(Arrays.asList("Recent", "Trips"), folderNames());

        // Tapping Trips makes a new document there and opens it; the folders screen closes.
        tap(folderRow("Trips"));
        AppRunner.idle(200);
        assertTrue(folders.isFinishing());
        assertEquals("Trips", DocumentsActivity.currentFolderName);
        assertEquals("Trips", MainScreen.preferences.getString("RecentFolderValue", null));
        assertEquals("Trips", DocumentsActivity.topTitleView.getText().toString());
        assertEquals(hidden + "/Documents/Trips/New Document/", GalleryView.documentPath);
        assertTrue(new File(hidden + "/Documents/Trips/New Document").isDirectory());
        assertTrue(new File(hidden + "/Original/Trips/New Document").isDirectory());
        assertEquals("New Document", ((TextView) screen.galleryView.findViewById(R.id.topOfDocsView)).getText().toString());
        // The new document is appended, so the selected index is the last one in documentList.
        assertEquals(GalleryView.documentList.size() - 1, GalleryView.selectedDocument);
        assertEquals("Trips", GalleryView.documentList.get(GalleryView.selectedDocument).getFolderName());

        // Back leaves selection mode first, then closes the folders screen.
        FoldersActivity folders2 = openFolders(archive);
        // The first delete tap enters selection mode; the Back tap that follows leaves selection
        // rather than the screen, which shows ggAdd again.
        tap(folders2.findViewById(R.id.ggDelete));
        tap(folders2.findViewById(R.id.ggBackBtn));
        assertFalse(folders2.isFinishing());
        assertEquals(View.VISIBLE, folders2.findViewById(R.id.ggAdd).getVisibility());
        tap(folders2.findViewById(R.id.ggBackBtn));
        assertTrue(folders2.isFinishing());
    }

    /**
     * Taps the tag button, reads and consumes the started intent, checks its target, and builds
     * the FoldersActivity by hand, since Robolectric does not launch it; the idle lets the list
     * fill before rows are looked up.
     */
    static FoldersActivity openFolders(DocumentsActivity archive) throws Exception {
        tap(archive.findViewById(R.id.tagBtn));
        Intent intent = Shadows.shadowOf(archive).getNextStartedActivity();
        assertEquals(FoldersActivity.class.getName(), intent.getComponent().getClassName());
        FoldersActivity folders = Robolectric.buildActivity(FoldersActivity.class, intent).setup().get();
        AppRunner.idle(300);
        return folders;
    }

    /**
     * Only child views that have been laid out are searched, so a folder that exists but has no
     * row on screen yields null.
     */
    static View folderRow(String name) {
        ListView list = FoldersActivity.folderList;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.folderName);
            if (label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Names come from the model list, GalleryView.folderList, not from the rows, so the order
     * reflects the list itself; each entry is cast to FolderItem.
     */
    static java.util.List<String> folderNames() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Object item : GalleryView.folderList) names.add(((FolderItem) item).getName());
        return names;
    }

    @Test
    public void cancelAsksFirstAndStopsImportAndDocumentLoadOnYes() throws Exception {
        String hidden = Environment.getExternalStorageDirectory() + "/" + GalleryView.hiddenFolderName;
        for (int i = 0; i < 3; i++) {
            // Big has three pages, so a load held at its second page stops before the third.
            AppRunner.pagePhoto(new File(String.format(hidden + "/Documents/Recent/Big/%03d.jpg", i)), 600, 800, "Big " + i);
            AppRunner.pagePhoto(new File(String.format(hidden + "/Documents/Recent/Big/th%03d.jpg", i)), 150, 200, "Big " + i);
        }
        MainScreen screen = AppRunner.start();

        // Import of four photos, held as it adds the second page; the Cancel button asks, Yes stops it there.
        HeldPages held = new HeldPages();
        importPhotos(screen, "One", "Two", "Three", "Four");
        // The worker is now blocked inside add, with one page in the list and the second being
        // added.
        assertTrue(AppRunner.idleUntil(() -> held.reached.getCount() == 0, 20000));
        GalleryView.progressAlert.findViewById(R.id.buttonCancelLoading).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.messageCancelImportJPGDocumentTitle), Shadows.shadowOf(ask).getTitle().toString());
        // The import still counts as running while the question is open; only Yes clears
        // importInProgress.
        assertTrue(screen.galleryView.importInProgress);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        assertFalse(screen.galleryView.importInProgress);
        // The blocked add then completes, so the second page is kept and the stop takes effect
        // after it.
        held.release.countDown();
        assertTrue(AppRunner.idleUntil(() -> !GalleryView.progressAlert.isShowing(), 20000));
        // Two pages remain: files 000 and 001 exist, and 002 was never written.
        assertEquals(2, GalleryView.pageList.size());
        assertTrue(new File(GalleryView.documentPath + "001.jpg").exists());
        assertFalse(new File(GalleryView.documentPath + "002.jpg").exists());

        // Loading document Big, held at its second page; Back on the progress dialog asks, Yes stops it there.
        DocumentsActivity archive = openArchive(screen, screen.galleryView.findViewById(R.id.mm_archive_btn));
        // A fresh holder copies the current pages and takes over pageList again, so it can hold
        // the document load; it fires only when a single add meets a list holding exactly one
        // entry.
        HeldPages held2 = new HeldPages();
        tap(documentRow("Big"));
        assertTrue(AppRunner.idleUntil(() -> held2.reached.getCount() == 0, 20000));
        AlertDialog progress = GalleryView.documentAdapter.pdfDialog;
        assertTrue(progress.isShowing());
        // Back reaches the progress dialog as a DOWN and then an UP key event, the pair a dialog
        // needs before it acts on Back.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.messageCancelLoadDocumentTitle), Shadows.shadowOf(ask).getTitle().toString());
        // DocumentRefresher.loading is still true while the question is open.
        assertTrue(DocumentRefresher.loading);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // Yes closes the progress dialog while the worker is still held.
        assertFalse(progress.isShowing());
        held2.release.countDown();
        // A task queued behind the load runs once the load has ended.
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        // A plain execute() runs on AsyncTask's serial executor, so this empty task reaches
        // FINISHED only after the tasks queued before it, including the held load, have ended.
        assertTrue(AppRunner.idleUntil(() -> after.getStatus() == AsyncTask.Status.FINISHED, 20000));
        // The load stopped with Big's first two pages; cancelling leaves the archive open.
        assertEquals(2, GalleryView.pageList.size());
        assertFalse(archive.isFinishing());
    }

    /**
     * Takes the place of the gallery's page list and holds the app's worker as it adds the second
     * page, until the test lets it go on.
     */
    static class HeldPages extends java.util.ArrayList<ScanPage> {
        /**
         * reached counts down once, when the worker reaches the second add; release is awaited for
         * up to 30 seconds, and if that runs out, await returns false and the add goes ahead
         * anyway.
         */
        final CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);

        /**
         * Copies the pages already in the list and then installs itself as the shared static list,
         * so it is the list the app's worker adds to from then on.
         */
        HeldPages() {
            super(GalleryView.pageList);
            GalleryView.pageList = this;
        }

        @Override
        public boolean add(ScanPage page) {
            // size() == 1 means this call adds the second page; only single add calls are held,
            // because other adding methods are not overridden.
            if (size() == 1) {
                reached.countDown();
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // add cannot throw a checked exception, so an interrupt while waiting is
                    // rethrown unchecked.
                    throw new RuntimeException(e);
                }
            }
            return super.add(page);
        }
    }

    /**
     * Taps the given button, checks that the next started intent targets DocumentsActivity, builds
     * that activity from the intent, and idles so its list is filled before documentRow is used.
     */
    static DocumentsActivity openArchive(MainScreen screen, View button) throws Exception {
        tap(button);
        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(DocumentsActivity.class.getName(), intent.getComponent().getClassName());
        DocumentsActivity archive = Robolectric.buildActivity(DocumentsActivity.class, intent).setup().get();
        AppRunner.idle(300);
        return archive;
    }

    /** The shown row of the named document in the archive's list, or null when it is not shown. */
    static View documentRow(String name) {
        ListView list = DocumentsActivity.documentList;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.galleryListLabel);
            // Rows without a galleryListLabel view are skipped rather than failing on null.
            if (label != null && label.getText().toString().equals(name)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Reads names straight from GalleryView.documentList, so the order is the model's current
     * order after any sort, and row positions play no part.
     */
    static java.util.List<String> names() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (PhotoItem item : GalleryView.documentList) names.add(item.getName());
        return names;
    }

    /**
     * Only a DOWN is sent to the row's options view, which is enough to raise its popup menu; the
     * item is then chosen by calling the popup's click listener with the menu item for itemId, and
     * the idle lets the action finish.
     */
    static void pageMenu(ListView list, int row, int itemId) throws Exception {
        View options = list.getChildAt(row).findViewById(R.id.optionsView);
        long t = SystemClock.uptimeMillis();
        options.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        AppRunner.idle(200);
    }
}
