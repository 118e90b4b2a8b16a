/*
 * Drives the page slider end to end under Robolectric. Each test starts the app, writes one JPEG
 * per label (600 wide, minus 40 per index), imports them, taps a gallery thumbnail and builds the
 * PagerActivity from the intent the gallery sent. The helpers read the slider's state through
 * static fields of PagerActivity, CustomViewPager, PagerPageAdapter, GalleryView, Dimensions and
 * PhotoEditorActivity, and through private fields by reflection. Background work is awaited with
 * AppRunner.idleUntil under bounded timeouts, so the usual order is: open, wait for the full-size
 * bitmap, act, then poll for the outcome.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.ForCheckContour.ImageZoomer;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForShareView.OcrManager;
import com.alreno.photoscannerpdftrial.ForSlider.CustomViewPager;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.ForSlider.PagerPageAdapter;
import com.alreno.photoscannerpdftrial.ForSlider.PagerView;
import com.alreno.photoscannerpdftrial.PhotoEditor.EditorMode;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.alreno.photoscannerpdftrial.tasks.GalleryImporter;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Issue 10: the page slider, opened from a page of the gallery, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest {

    /** Starts the app, imports the pages (one JPEG each, through the JPG import) and taps the thumbnail of page index. */
    static PagerActivity openSlider(int index, String... lines) throws Exception {
        // The app is started first so that its MainScreen's shadow records the slider intent that
        // is checked below.
        MainScreen screen = AppRunner.start();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < lines.length; i++)
            paths.add(AppRunner.pagePhoto(new File(Environment.getExternalStorageDirectory(), "in/" + i + ".jpg"), 600 - 40 * i, 800, lines[i]).getPath());
        new GalleryImporter().startImport(paths);
        // The import adds pages to the list on its own thread: the list is laid out only after it is done.
        for (int waited = 0; GalleryView.pageCount < lines.length && waited < 30000; waited += 50) Thread.sleep(50);
        // Once the count is reached, the main looper is idled until the page list and the laid-out
        // list view both hold one entry per label, so child index matches page index.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageList.size() == lines.length
                && MainScreen.galleryView.pageListView.getChildCount() == lines.length, 30000));
        // Half a second more of idling lets pending layout and thumbnail work settle before the
        // click.
        AppRunner.idle(500);
        // The click goes to the row's thumbImage view, which is what the gallery answers by
        // starting the slider.
        MainScreen.galleryView.pageListView.getChildAt(index).findViewById(R.id.thumbImage).performClick();
        // Robolectric does not launch the activity; it only records the intent, which is polled
        // here for up to 20 seconds.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the slider is built from exactly the
        // intent the gallery prepared, extras included.
        return Robolectric.buildActivity(PagerActivity.class, started).setup().get();
    }

    /** Opens the slider and waits until the shown page's full-size bitmap is drawn. */
    static PagerActivity openLoaded(int index, String... lines) throws Exception {
        PagerActivity pager = openSlider(index, lines);
        // Waits up to 20 s for useHqBitmap on the shown page, which marks that its full-size
        // bitmap is in use, then idles 200 ms more so its drawing settles.
        assertTrue(AppRunner.idleUntil(() -> page().useHqBitmap, 20000));
        AppRunner.idle(200);
        return pager;
    }

    static PagerView page() {
        // The current fragment is looked up in the adapter's static list by the pager's current
        // item, so after a swipe it gives the new page.
        return (PagerView) PagerPageAdapter.sliderFragments.get(PagerActivity.pager.getCurrentItem());
    }

    static OcrManager ocr(PagerActivity pager) {
        // ocrManager is private to PagerActivity and is read by reflection; renaming it breaks
        // these tests at run time, not at compile time.
        return ReflectionHelpers.getField(pager, "ocrManager");
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), 50 ms apart and sent straight to the view, count as a tap
        // for its touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    static void choose(int item) {
        // A popup must already be shown; its listener is called directly with the item found by
        // id, so no on-screen click is simulated.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    static String titles(PopupMenu menu) {
        StringBuilder s = new StringBuilder();
        // Each title is followed by '|', so a menu of Edit and Share reads "Edit|Share|" and an
        // empty menu reads "".
        for (int i = 0; i < menu.getMenu().size(); i++) s.append(menu.getMenu().getItem(i).getTitle()).append('|');
        return s.toString();
    }

    static void draw(PagerActivity pager) {
        View root = pager.getWindow().getDecorView();
        // Drawing the whole window into a throwaway bitmap of its size forces the drawing code to
        // run; the pixels are not checked.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static int cameraIcon(PagerActivity pager) {
        ImageView icon = (ImageView) ((ViewGroup) pager.findViewById(R.id.cameraPagerActivity)).getChildAt(0);
        // The camera button's first child holds the icon. The shadow reports which drawable
        // resource the icon was created from, so the OCR close icon and the camera icon can be
        // told apart.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    static void back(Activity activity) {
        // Both key down and key up are sent, so handling that acts on either one is reached.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static int centre(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        // decodeFile gives null for an unreadable file, and getPixel then throws; a 560 × 800 page
        // is sampled at (280, 400).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void tapOnPageOpensSliderAndSwipeMovesToNextPageWithItsLabel() throws Exception {
        // Index 1 of three pages opens the middle page, and the label counts from one: "2/3".
        PagerActivity pager = openLoaded(1, "Page A", "Page B", "Page C");
        assertEquals(1, PagerActivity.pager.getCurrentItem());
        assertEquals("2/3", PagerActivity.pageNumber.getText().toString());
        draw(pager);
        AppRunner.saveScreen(pager.getWindow().getDecorView(), "slider_open");
        // The neighbouring fragment for page 3 holds the very same bitmap object as the gallery's
        // page, not an equal copy.
        assertSame(((ScanPage) GalleryView.pageList.get(2)).getBitmap(), ((PagerView) PagerPageAdapter.sliderFragments.get(2)).pageBitmap);

        // A drag to the left: the pager settles on page 3, the label follows and fades when it stops.
        CustomViewPager view = PagerActivity.pager;
        // The drag runs along the vertical middle of the pager.
        int w = view.getWidth(), y = view.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width and moves left by 10% every 20 ms over eight
        // steps, lifting at 10% after 180 ms; that is far and fast enough to settle on the next
        // page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 180, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // The label and GalleryView.currentPage follow as soon as the gesture ends, before the
        // scroll is stepped below.
        assertEquals("3/3", PagerActivity.pageNumber.getText().toString());
        assertEquals(2, GalleryView.currentPage);
        // At most 50 steps of 50 ms. Nothing draws frames here, so computeScroll is called by hand
        // to advance the pager's scroll until the fade animation is attached.
        for (int i = 0; i < 50 && PagerActivity.pageNumber.getAnimation() != CustomViewPager.fadeAnimation; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.computeScroll();
        }
        assertSame(CustomViewPager.fadeAnimation, PagerActivity.pageNumber.getAnimation());
        assertEquals(2, PagerActivity.pager.getCurrentItem());
        assertTrue(AppRunner.idleUntil(() -> page().useHqBitmap, 20000));
        // Page index 2 was written 600 - 40 * 2 = 520 wide, so the full-size bitmap now belongs to
        // the page swiped to.
        assertEquals(520, Dimensions.mainBitmap.getWidth());
        AppRunner.saveScreen(pager.getWindow().getDecorView(), "slider_swiped");
    }

    @Test
    public void fullSizePageLoadsAfterAPause() throws Exception {
        // openSlider is used instead of openLoaded, so the wait for the full-size bitmap is itself
        // what is checked.
        PagerActivity pager = openSlider(1, "Page A", "Page B");
        assertTrue(AppRunner.idleUntil(() -> page().useHqBitmap, 20000));
        // Index 1 was written 600 - 40 = 560 by 800, and Dimensions records that page index.
        assertEquals(560, Dimensions.mainBitmap.getWidth());
        assertEquals(800, Dimensions.mainBitmap.getHeight());
        assertEquals(1, Dimensions.pageIndex);
        assertTrue(CustomViewPager.hqBitmapReady);
        AppRunner.saveScreen(pager.getWindow().getDecorView(), "slider_hq");
    }

    @Test
    public void doubleTapAndPinchZoomAndDragPans() throws Exception {
        PagerActivity pager = openLoaded(0, "Zoom page");
        draw(pager);
        PagerView view = page();
        // contourRenderer is a private field of PagerView that holds the ImageZoomer tracking zoom
        // state.
        ImageZoomer zoomer = ReflectionHelpers.getField(view, "contourRenderer");
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Two taps at the centre, 150 ms apart, make a double tap.
        for (long at : new long[]{t, t + 150}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, cx, cy, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, cx, cy, 0));
        }
        assertTrue(zoomer.zoomedIn);
        // While zoomed in, the pager must not swipe, so drags pan the page instead.
        assertFalse(CustomViewPager.swipeable);
        // The zoom animates, so the visible rectangle is read only once the animation has stopped.
        assertTrue(AppRunner.idleUntil(() -> !zoomer.animating, 10000));
        float width = zoomer.visibleRect.width(), left = zoomer.visibleRect.left;
        // After a double tap, a fifth of the scaled bitmap's width is visible, within 2 px; for
        // example, 1000 px wide shows 200.
        assertEquals(Dimensions.scaledBitmap.getWidth() / 5f, width, 2f);
        AppRunner.saveScreen(pager.getWindow().getDecorView(), "slider_zoomed");

        // Drag to the right: the shown part moves left.
        t += 1000;
        // Starting a second after the double tap keeps this drag from being joined to it as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + 40, cy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx + 40, cy, 0));
        assertTrue(zoomer.visibleRect.left < left);

        // Double tap again: back to the whole page.
        t += 1000;
        for (long at : new long[]{t, t + 150}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, cx, cy, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, cx, cy, 0));
        }
        // A second double tap zooms out; the test waits for zoomedIn to clear and for the
        // animation to end.
        assertTrue(AppRunner.idleUntil(() -> !zoomer.zoomedIn && !zoomer.animating, 10000));
        // Fully zoomed out, the visible width equals the scaled bitmap's width within 1 px.
        assertEquals(Dimensions.scaledBitmap.getWidth(), zoomer.visibleRect.width(), 1f);

        // Pinch: two fingers moving apart zoom in and keep the pager from swiping.
        t += 1000;
        // The first pointer keeps the default id 0; the second gets id 1.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // The first finger goes down 20 px left of the centre.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
        for (int i = 0; i <= 5; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = cx - 20 - 10 * i; a.y = cy; b.x = cx + 20 + 10 * i; b.y = cy;
            // Step 0 puts the second finger down at pointer index 1, and later steps are moves.
            // The gap between the fingers grows from 40 px by 20 px per step to 140 px.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Two pointers with precision 1 on both axes and no meta state, buttons or flags.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Spreading the fingers alone, with no double tap, must zoom in and narrow the visible
        // width.
        assertTrue(zoomer.zoomedIn);
        assertTrue(zoomer.visibleRect.width() < Dimensions.scaledBitmap.getWidth());
        assertFalse(CustomViewPager.swipeable);
    }

    @Test
    public void ocrReadsThePageWithOverlayThenOpensTheTextScreen() throws Exception {
        PagerActivity pager = openLoaded(0, "Slider text", "Second page");
        tap(pager.findViewById(R.id.optionsPagerActivity));
        // The options menu has three items; the OCR item opens a second menu.
        assertEquals("Recognize text|Edit|Restore original|", titles(ShadowPopupMenu.getLatestPopupMenu()));
        choose(R.id.ocr_opt_pager_view);
        // The second menu's first item shows the current OCR language name from MainScreen.
        assertEquals("Language (" + MainScreen.ocrLanguageName + ")|Recognize text|", titles(ShadowPopupMenu.getLatestPopupMenu()));
        choose(R.id.startOCR);
        // While OCR runs, the pager is locked, the share button is hidden and the camera button
        // shows the close icon.
        assertFalse(CustomViewPager.swipeable);
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.sharePagerActivity).getVisibility());
        assertEquals(R.drawable.searchclose_grey, cameraIcon(pager));
        // ocrDone comes first, and the page's overlay (showOcr) follows, with up to a minute
        // allowed.
        assertTrue(AppRunner.idleUntil(() -> ocr(pager).ocrDone, 10000));
        assertTrue(AppRunner.idleUntil(() -> page().showOcr, 60000));
        AppRunner.saveScreen(pager.getWindow().getDecorView(), "slider_ocr");

        // The text screen starts only after recognition, and up to two minutes are allowed here.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(pager).peekNextStartedActivity() != null, 120000));
        assertEquals(EditOCRTextActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        // If the check fails, the recognized text itself is the message; the page's word "slider"
        // must appear, ignoring case.
        assertTrue(OcrRegionManager.recognizedText, OcrRegionManager.recognizedText.toLowerCase().contains("slider"));
        // Once the text screen has started, the overlay, swiping, share button and camera icon all
        // return to their normal state.
        assertFalse(page().showOcr);
        assertTrue(CustomViewPager.swipeable);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.sharePagerActivity).getVisibility());
        assertEquals(R.drawable.cameraplus, cameraIcon(pager));
    }

    @Test
    public void languageChoiceStartsOcrAndBackAsksThenCancelsIt() throws Exception {
        PagerActivity pager = openLoaded(0, "Slider text");
        tap(pager.findViewById(R.id.optionsPagerActivity));
        choose(R.id.ocr_opt_pager_view);
        choose(R.id.changeOCRlanguage);
        // The language item opens a dialog titled from R.string.OCRSelectLanguage.
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pager.getString(R.string.OCRSelectLanguage), shadowOf(languages).getTitle().toString());
        // Picking a language closes the dialog and starts recognition at once.
        LanguagesMenu.languageItemView.findViewById(R.id.language).performClick();
        assertFalse(languages.isShowing());
        assertTrue(AppRunner.idleUntil(() -> ocr(pager).ocrRunning, 10000));

        // Back during OCR does not close the slider; it asks whether to cancel.
        back(pager);
        assertFalse(pager.isFinishing());
        AlertDialog cancel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pager.getString(R.string.messageCancelOCRtitle), shadowOf(cancel).getTitle().toString());
        // The positive button cancels, and the main looper is idled once so work posted by the
        // click runs before polling.
        cancel.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A cancel clears ocrDone instead of setting it, and no text screen is started afterwards.
        assertTrue(AppRunner.idleUntil(() -> !ocr(pager).ocrDone, 60000));
        AppRunner.idle(300);
        assertNull(shadowOf(pager).getNextStartedActivity());
        assertTrue(CustomViewPager.swipeable);

        // With no OCR running, back closes the slider.
        back(pager);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void homeAndCameraButtonsCancelARunningOcrElseClose() throws Exception {
        PagerActivity pager = openLoaded(0, "Slider text");
        View home = pager.findViewById(R.id.homePagerActivity), camera = pager.findViewById(R.id.cameraPagerActivity);
        // The same cycle runs for both buttons: each time a fresh OCR is started and the button
        // cancels it.
        for (View button : new View[]{home, camera}) {
            tap(pager.findViewById(R.id.optionsPagerActivity));
            choose(R.id.ocr_opt_pager_view);
            choose(R.id.startOCR);
            assertTrue(AppRunner.idleUntil(() -> ocr(pager).ocrRunning, 10000));
            tap(button);
            // While OCR runs, either button cancels it at once (ocrRunning is false) and leaves
            // the slider open.
            assertFalse(pager.isFinishing());
            assertFalse(ocr(pager).ocrRunning);
            assertTrue(AppRunner.idleUntil(() -> !ocr(pager).ocrDone, 60000));
            AppRunner.idle(300);
            assertNull(shadowOf(pager).getNextStartedActivity());
        }
        // With no OCR running, the camera button closes the slider, but not at once; finishing
        // comes later, through the looper.
        tap(camera);
        assertFalse(pager.isFinishing());
        assertTrue(AppRunner.idleUntil(pager::isFinishing, 10000));

        // A fresh slider is opened to check the home button, which finishes the activity at once.
        PagerActivity again = openLoaded(0, "Slider text");
        tap(again.findViewById(R.id.homePagerActivity));
        assertTrue(again.isFinishing());
    }

    @Test
    public void editStartsTheEditorOnThePageAndRedrawsItOnReturn() throws Exception {
        PagerActivity pager = openLoaded(1, "Page A", "Page B");
        // Earlier started activities are dropped so that the next one recorded is the editor.
        shadowOf(pager).clearNextStartedActivities();
        tap(pager.findViewById(R.id.optionsPagerActivity));
        choose(R.id.edit_opt_pager_view);
        assertTrue(AppRunner.idleUntil(() -> shadowOf(pager).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult editor = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The editor is started for a result with request code 1, on the shown page's file: index
        // 1 is 001.jpg in the document folder.
        assertEquals(1, editor.requestCode);
        assertEquals(GalleryView.documentPath + "001.jpg", PhotoEditorActivity.currentPath);
        assertEquals(EditorMode.PAGER, PhotoEditorActivity.sharedState);

        // Nothing saved: the full-size page is drawn again.
        page().contourComputed = true;
        // A cancelled edit keeps the full-size bitmap and resets contourComputed.
        shadowOf(pager).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        assertTrue(page().useHqBitmap);
        assertFalse(page().contourComputed);

        // Saved (the editor's save leaves busy set): the page is loaded again from its file.
        AppRunner.pagePhoto(new File(GalleryView.documentPath + "001.jpg"), 400, 300, "Edited");
        PhotoEditorActivity.busy = true;
        shadowOf(pager).receiveResult(editor.intent, Activity.RESULT_OK, null);
        // An OK result clears busy, drops the full-size bitmap and loads the file again, which
        // gives width 400.
        assertFalse(PhotoEditorActivity.busy);
        assertFalse(page().useHqBitmap);
        assertTrue(AppRunner.idleUntil(() -> page().useHqBitmap, 20000));
        assertEquals(400, Dimensions.mainBitmap.getWidth());
    }

    @Test
    public void restoreOriginalAsksThenWritesTheOriginalOverPageAndThumbnail() throws Exception {
        PagerActivity pager = openLoaded(1, "Page A", "Page B");
        String doc = GalleryView.documentPath;
        // The page as an edit left it: all black.
        Bitmap black = Bitmap.createBitmap(560, 800, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // Both the page file and its thumbnail, th001.jpg, are overwritten.
        for (String name : new String[]{"001.jpg", "th001.jpg"})
            try (FileOutputStream out = new FileOutputStream(doc + name)) {
                black.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

        tap(pager.findViewById(R.id.optionsPagerActivity));
        choose(R.id.restore_opt_pager_view);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restore original", shadowOf(ask).getTitle().toString());
        assertEquals("Put back the original photo?", shadowOf(ask).getMessage().toString());
        // Declining leaves the page black: the red of its centre stays under 50.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(500);
        assertTrue(Color.red(centre(doc + "001.jpg")) < 50);

        tap(pager.findViewById(R.id.optionsPagerActivity));
        choose(R.id.restore_opt_pager_view);
        // Accepting shows the activity's private loadingDialog with "Loading…"; the test waits up
        // to 20 s for it to close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ProgressDialog loading = ReflectionHelpers.getField(pager, "loadingDialog");
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertEquals("Loading…", shadowOf(loading).getMessage().toString());
        assertTrue(AppRunner.idleUntil(() -> !loading.isShowing(), 20000));
        // The page file, the thumbnail and the shown bitmap are light at the centre again (red
        // above 200), and the file is 560 wide.
        assertTrue(Color.red(centre(doc + "001.jpg")) > 200);
        assertTrue(Color.red(centre(doc + "th001.jpg")) > 200);
        assertEquals(560, BitmapFactory.decodeFile(doc + "001.jpg").getWidth());
        assertTrue(Color.red(page().pageBitmap.getPixel(page().pageBitmap.getWidth() / 2, page().pageBitmap.getHeight() / 2)) > 200);
        assertTrue(page().useHqBitmap);
        AppRunner.saveScreen(pager.getWindow().getDecorView(), "slider_restored");

        // With no original the loading dialog closes with a message.
        new File(GalleryView.savePagesPath + "001.jpg").delete();
        tap(pager.findViewById(R.id.optionsPagerActivity));
        choose(R.id.restore_opt_pager_view);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.idleUntil(() -> "Restore image Error !".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(loading.isShowing());
    }

    @Test
    public void shareOpensTheShareScreenForThePage() throws Exception {
        PagerActivity pager = openLoaded(1, "Page A", "Page B");
        // The share button starts ShareDocumentActivity in PAGER mode.
        tap(pager.findViewById(R.id.sharePagerActivity));
        assertTrue(AppRunner.idleUntil(() -> shadowOf(pager).peekNextStartedActivity() != null, 10000));
        assertEquals(ShareDocumentActivity.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ShareDocumentMode.PAGER, ShareDocumentActivity.shareMode);
    }

    @Test
    public void openMenuClosesTheSliderAndStartsPdfPictureOrFolderImport() throws Exception {
        PagerActivity pager = openLoaded(0, "Page A");
        // The main screen, taken from MainScreen.currentActivity, is the activity that starts the
        // browsers and the picker.
        MainScreen screen = (MainScreen) MainScreen.currentActivity;
        tap(pager.findViewById(R.id.openPagerActivity));
        // The open menu is polled for, because it may appear only after work posted to the looper.
        assertTrue(AppRunner.idleUntil(() -> ShadowPopupMenu.getLatestPopupMenu() != null, 10000));
        assertEquals("Open PDF|Pictures from gallery|Pictures from folder|", titles(ShadowPopupMenu.getLatestPopupMenu()));

        // Opening a PDF closes the slider, and the main screen starts MainBrowserActivity with
        // BaseBrowserActivity.a_3 set to IMPORT_PDF.
        choose(R.id.openPDF);
        assertTrue(pager.isFinishing());
        assertEquals(MainBrowserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(org.vudroid.core.v.IMPORT_PDF, BaseBrowserActivity.a_3);

        // The same popup's listener is called again; a folder import starts the same browser with
        // IMPORT_JPG.
        choose(R.id.openJPGbrowse);
        assertEquals(MainBrowserActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(org.vudroid.core.v.IMPORT_JPG, BaseBrowserActivity.a_3);

        // Cleared so that the picker below is the first start recorded for a result.
        shadowOf(screen).clearNextStartedActivities();
        choose(R.id.openJPGgallery);
        assertTrue(AppRunner.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        // The gallery import starts a chooser for a result with request code 1.
        assertEquals(1, picker.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
    }
}
