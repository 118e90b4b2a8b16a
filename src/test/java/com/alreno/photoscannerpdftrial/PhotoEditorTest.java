/*
 * Robolectric tests of the photo editor. Each test imports one 600x800 page, or reaches the share
 * screen through the contour check, then builds PhotoEditorActivity from the intent the calling
 * screen recorded and drives one tool with synthetic touches. pickTool taps a label in the tool
 * strip, apply presses the tool bar's Apply and waits for the main bar, and save presses save and
 * waits for the activity to finish. The editor keeps its state in static fields (sharedState,
 * currentPath, busy, progressDialog, Dimensions.mainBitmap), so assertions read those fields after
 * each step. Pixel checks rely on the imported page reading 0xff282828 at (10,10) and white at its
 * centre, as the first assertions show.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;
import com.alreno.photoscannerpdftrial.PhotoEditor.CropEditor;
import com.alreno.photoscannerpdftrial.PhotoEditor.EditorMode;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorView;
import com.alreno.photoscannerpdftrial.tasks.GalleryImporter;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo editor: opened from the page menu, the slider and the share screen; each tool picked
 * from the strip and applied; save and close, close without saving, Back.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorTest {

    /** Starts the app and imports one 600x800 page through the JPG import. */
    static MainScreen startWithOnePage() throws Exception {
        MainScreen screen = AppRunner.start();
        // pagePhoto writes the source JPG at 600x800 under in/ on external storage, and its path
        // is the only entry handed to the importer.
        File jpg = AppRunner.pagePhoto(new File(Environment.getExternalStorageDirectory(), "in/page.jpg"), 600, 800, "Editor page");
        ArrayList<String> paths = new ArrayList<>();
        paths.add(jpg.getPath());
        new GalleryImporter().startImport(paths);
        // The wait needs both the page list and the laid-out row, since later helpers touch views
        // inside that row.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageList.size() == 1 && MainScreen.galleryView.pageListView.getChildCount() == 1, 20000));
        // A further idle lets work already posted by the import finish before a test reads the
        // row.
        AppRunner.idle(500);
        return screen;
    }

    /** The page row's options area opens the page menu; its edit opens the editor on the page. */
    static PhotoEditorActivity openFromPageMenu() throws Exception {
        MainScreen screen = startWithOnePage();
        touch(MainScreen.galleryView.pageListView.getChildAt(0).findViewById(R.id.optionsView));
        choose(R.id.edit_image);
        // peek does not consume the recorded start, so getNextStartedActivity on the next line
        // still returns the same intent.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        screen(editor, "editor_open");
        return editor;
    }

    static void choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Same as OcrTest.choose: it calls the listener of the latest popup for the item with this
        // id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    static void touch(View v) {
        // Down and up share the down time t and the point (5,5), with the up 50 ms later in event
        // time, so the view receives a plain tap near its corner.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** A finger drag; the screen draws while the finger is down, as it does on the device. */
    static void drag(View v, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share down time t; only their event times advance.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The paint tools take a press shorter than 150 ms (timed with the wall clock) for a tap.
        Thread.sleep(300);
        // Ten moves at evenly spaced fractions i/10 of the way; for x from 80 to 240 they land at
        // 96, 112, … 240, with event times 20 ms apart.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        AppRunner.saveScreen(v.getRootView(), "editor_stroke");
        // The up is sent at the end point with event time t + 250.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Taps the entry with this label in a strip of RelativeLayouts each holding a TextView. */
    static void tapLabel(View strip, String label) {
        // A RelativeLayout or LinearLayout is taken as the row itself; anything else, such as a
        // scrolling container, is unwrapped to its first child.
        ViewGroup row = (ViewGroup) (strip instanceof RelativeLayout || strip instanceof android.widget.LinearLayout ? strip : ((ViewGroup) strip).getChildAt(0));
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // Only RelativeLayout children count, their first child must be the TextView label,
            // and the match is exact.
            if (child instanceof RelativeLayout && ((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString().equals(label)) {
                touch(child);
                return;
            }
        }
        // No matching entry fails the test, with the label as the message.
        throw new AssertionError(label);
    }

    /** Picks a tool from the editor's tool strip and lets the screen draw it. */
    static void pickTool(PhotoEditorActivity editor, int label) throws Exception {
        // The label is resolved from the string resource, so the lookup follows whatever text the
        // strip shows.
        tapLabel(editor.findViewById(R.id.sv_photo_editor_general), editor.getString(label));
        screen(editor, "editor_tool");
    }

    static void screen(Activity activity, String name) throws Exception {
        AppRunner.saveScreen(activity.getWindow().getDecorView(), name);
    }

    /** The tool bar's Apply; waits until the tool has finished and the main bar is back. */
    static void apply(PhotoEditorActivity editor) throws Exception {
        // homePhotoEditorActivity_for_regime is the Apply button of the tool bar.
        touch(editor.findViewById(R.id.homePhotoEditorActivity_for_regime));
        // Applying is done once the main navigation bar is visible again and the progress dialog
        // has closed; the limit is 20 s.
        assertTrue(AppRunner.idleUntil(() -> editor.findViewById(R.id.navigationBarForPhotoEditorActivity).getVisibility() == View.VISIBLE
                && !PhotoEditorActivity.progressDialog.isShowing(), 20000));
    }

    /** Rotate's "Rotate right", then Apply. */
    static void rotateRight(PhotoEditorActivity editor) throws Exception {
        pickTool(editor, R.string.iconRotatePlus);
        // The second child of the rotate panel's first row is "Rotate right".
        touch(((ViewGroup) ((ViewGroup) editor.findViewById(R.id.pe_rotate)).getChildAt(0)).getChildAt(1));
        // The current tool handler's contour field is read by reflection so the test can wait for
        // its turn animation to end before Apply.
        com.alreno.photoscannerpdftrial.ForCheckContour.ContourRotator turn = org.robolectric.util.ReflectionHelpers.getField(
                ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).currentTool.handler, "contour");
        assertTrue(AppRunner.idleUntil(() -> !turn.isAnimating, 20000));
        apply(editor);
    }

    static void save(PhotoEditorActivity editor) throws Exception {
        // homePhotoEditorActivity_second saves and closes; the activity finishing is the sign that
        // the save ran.
        touch(editor.findViewById(R.id.homePhotoEditorActivity_second));
        assertTrue(AppRunner.idleUntil(editor::isFinishing, 20000));
    }

    static void back(Activity activity) {
        // Only an ACTION_DOWN is dispatched; the editor reacts to it without a matching up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    static int[] size(String path) {
        // inJustDecodeBounds reads width and height from the file header without decoding pixels;
        // the result is {width, height}.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return new int[]{o.outWidth, o.outHeight};
    }

    static String pagePath() {
        return ((ScanPage) GalleryView.pageList.get(0)).getPath();
    }

    /** A point of the editor view in mainBitmap pixels. */
    static int pixelUnder(float viewX, float viewY) {
        // Subtracts the photo's origin in the view and scales by bitmap size over fitted size; for
        // instance origin x 20, fitted width 300 and a 600 px bitmap map view x 160 to (160 − 20)
        // × 600 / 300 = 280.
        float x = (viewX - PhotoEditorView.photoContour.transform.origin.x) * Dimensions.mainBitmap.getWidth() / PhotoEditorView.photoContour.fittedWidth;
        float y = (viewY - PhotoEditorView.photoContour.transform.origin.y) * Dimensions.mainBitmap.getHeight() / PhotoEditorView.photoContour.fittedHeight;
        // The casts truncate toward zero, and the point must fall on the photo, or getPixel
        // throws.
        return Dimensions.mainBitmap.getPixel((int) x, (int) y);
    }

    static int changedPixels(Bitmap before) {
        // Samples every second pixel in both directions, so a 600x800 page gives 300 × 400 =
        // 120,000 samples; before must be the same size as mainBitmap.
        int n = 0;
        for (int y = 0; y < before.getHeight(); y += 2)
            for (int x = 0; x < before.getWidth(); x += 2)
                if (before.getPixel(x, y) != Dimensions.mainBitmap.getPixel(x, y)) n++;
        return n;
    }

    @Test
    public void pageMenuEditRotateSaveWritesPageAndThumbnailAndTheGalleryShowsIt() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        // Opened from the gallery, the editor is in MAIN_MENU mode and edits the first page's
        // file.
        assertEquals(EditorMode.MAIN_MENU, PhotoEditorActivity.sharedState);
        assertEquals(pagePath(), PhotoEditorActivity.currentPath);
        assertEquals(600, Dimensions.mainBitmap.getWidth());
        // The trial shows the shared banner at the bottom of the editor.
        assertSame(editor.findViewById(android.R.id.content), MainScreen.bannerAdView.getParent());

        rotateRight(editor);
        screen(editor, "editor_rotated");
        // Applied once (twice would turn it back) and the rotate panel is hidden again.
        assertEquals(800, Dimensions.mainBitmap.getWidth());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.pe_rotate).getVisibility());

        save(editor);
        // The saved page file now measures 800x600: one quarter turn.
        assertEquals(800, size(pagePath())[0]);
        assertEquals(600, size(pagePath())[1]);
        // The page's thumbnail file is regenerated 200 px wide.
        assertEquals(200, size(((ScanPage) GalleryView.pageList.get(0)).getThumbPath())[0]);
        AppRunner.idle(500);
        // The gallery row's thumbnail shows the new 200 px bitmap.
        ImageView thumb = MainScreen.galleryView.pageListView.getChildAt(0).findViewById(R.id.thumbImage);
        assertEquals(200, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        AppRunner.saveScreen(MainScreen.currentActivity.getWindow().getDecorView(), "editor_gallery_after");
    }

    @Test
    public void sliderEditOpensEditorAndSaveShowsTheTurnedPageInTheSlider() throws Exception {
        MainScreen screen = startWithOnePage();
        // Tapping the thumbnail opens the slider, PagerActivity.
        MainScreen.galleryView.pageListView.getChildAt(0).findViewById(R.id.thumbImage).performClick();
        assertTrue(AppRunner.idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 20000));
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        AppRunner.idle(1000);
        // Clears starts recorded so far, so the peek below only sees the editor's start.
        shadowOf(pager).clearNextStartedActivities();
        touch(pager.findViewById(R.id.optionsPagerActivity));
        choose(R.id.edit_opt_pager_view);
        // The slider starts the editor for a result; the test later delivers that result by hand.
        assertTrue(AppRunner.idleUntil(() -> shadowOf(pager).peekNextStartedActivityForResult() != null, 20000));
        ShadowActivity.IntentForResult toEditor = shadowOf(pager).getNextStartedActivityForResult();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, toEditor.intent).setup().get();
        screen(editor, "editor_from_slider");
        // Opened from the slider, the editor is in PAGER mode on the same page file.
        assertEquals(EditorMode.PAGER, PhotoEditorActivity.sharedState);
        assertEquals(pagePath(), PhotoEditorActivity.currentPath);

        rotateRight(editor);
        save(editor);
        assertEquals(800, size(pagePath())[0]);
        com.alreno.photoscannerpdftrial.ForSlider.PagerView page =
                (com.alreno.photoscannerpdftrial.ForSlider.PagerView) com.alreno.photoscannerpdftrial.ForSlider.PagerPageAdapter.sliderFragments.get(0);
        // The slider's first fragment holds a 200 px wide bitmap after the save.
        assertEquals(200, page.pageBitmap.getWidth());
        // Delivers the editor's result to the slider, as the system would once the editor
        // finishes, so the slider can refresh.
        shadowOf(pager).receiveResult(toEditor.intent, Activity.RESULT_CANCELED, null);
        AppRunner.idle(1500);
        screen(pager, "editor_slider_after");
    }

    @Test
    public void shareScreenEditOpensEditorAndSaveReloadsTheImage() throws Exception {
        // With an auto filter set, the confirmed crop goes straight to the share screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("AutoFilter", 2).commit();
        MainScreen screen = AppRunner.start();
        // openContourCheck reaches the contour check screen for a captured photo.
        CheckContourActivity check = ContourTest.openContourCheck(screen);
        screen(check, "editor_contour");
        // The bottom part of the check screen confirms the crop, which then opens the share screen
        // for a result.
        touch(check.findViewById(R.id.bottomPartOfCheckActivity));
        assertTrue(AppRunner.idleUntil(() -> shadowOf(check).peekNextStartedActivityForResult() != null, 20000));
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, shadowOf(check).getNextStartedActivityForResult().intent).setup().get();
        AppRunner.idle(1000);
        // The size before editing is kept to check that the reload swaps width and height.
        int width = Dimensions.mainBitmap.getWidth(), height = Dimensions.mainBitmap.getHeight();
        touch(share.findViewById(R.id.optionsShareImageActivity));
        choose(R.id.edit_opt_share_view);
        // Read without waiting: choosing the menu item records the editor's start at once.
        ShadowActivity.IntentForResult toEditor = shadowOf(share).getNextStartedActivityForResult();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, toEditor.intent).setup().get();
        screen(editor, "editor_from_share");
        assertEquals(EditorMode.SHARE_VIEW, PhotoEditorActivity.sharedState);
        // In SHARE_VIEW mode the editor works on the share screen's image file.
        assertEquals(ShareImageActivity.shareImagePath, PhotoEditorActivity.currentPath);

        rotateRight(editor);
        save(editor);
        // The saved file's width equals the old height: the image was turned a quarter.
        assertEquals(height, size(ShareImageActivity.shareImagePath)[0]);
        shadowOf(share).receiveResult(toEditor.intent, Activity.RESULT_CANCELED, null);
        // After the result reaches the share screen, it reloads the file into mainBitmap with
        // width and height swapped.
        assertTrue(AppRunner.idleUntil(() -> Dimensions.mainBitmap.getWidth() == height && Dimensions.mainBitmap.getHeight() == width, 10000));
        screen(share, "editor_share_after");
    }

    @Test
    public void rectangleCropCutsThePageToTheDraggedFrame() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        pickTool(editor, R.string.iconCrop);
        // Crop frame corners: c[0] top-left, c[1] top-right, c[2] bottom-right and c[3]
        // bottom-left, as the width, height and crossing drags use them.
        Vec2[] c = ((CropEditor) ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).currentTool.handler).corners;
        float w = c[1].x - c[0].x, h = c[3].y - c[0].y;
        // The top-left corner moved half the width right and a quarter of the height down.
        drag(editor.findViewById(R.id.photoEditorView), c[0].x + 2, c[0].y + 2, c[0].x + w / 2, c[0].y + h / 4);
        apply(editor);
        screen(editor, "editor_cropped");
        // The frame shrinks to w/2 by 3h/4 of a 600x800 page, i.e. 300x600, within 8 px.
        assertEquals(300, Dimensions.mainBitmap.getWidth(), 8);
        assertEquals(600, Dimensions.mainBitmap.getHeight(), 8);
    }

    @Test
    public void perspectiveCropWarpsTheDraggedQuad() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        pickTool(editor, R.string.iconCrop);
        // The crop panel's nested first row; the first child of its second entry switches the
        // frame to perspective mode.
        ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.pe_crop)).getChildAt(0)).getChildAt(0);
        touch(((ViewGroup) row.getChildAt(1)).getChildAt(0));
        screen(editor, "editor_perspective");
        // Moving one corner from (33,4) to (120,60) makes the frame a quad that is no rectangle.
        drag(editor.findViewById(R.id.photoEditorView), 33, 4, 120, 60);
        apply(editor);
        // A quad that is no rectangle goes through the RenderScript warp: here its output has the
        // computed size, and its pixels (the kernel's work) are not computed.
        assertTrue(Dimensions.mainBitmap.getWidth() < 600);
        assertTrue(Dimensions.mainBitmap.getHeight() < 800);
        assertTrue(PhotoEditorActivity.busy);
    }

    @Test
    public void aspectRatioOneToOneMakesThePageSquare() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        pickTool(editor, R.string.iconScale);
        // The "1:1" entry of the scale panel sets a square aspect.
        tapLabel(editor.findViewById(R.id.pe_scale), "1:1");
        screen(editor, "editor_square");
        apply(editor);
        // Same area: 600x800 becomes about 692x692.
        assertEquals(692, Dimensions.mainBitmap.getWidth());
        assertEquals(692, Dimensions.mainBitmap.getHeight());
    }

    @Test
    public void lightingBrightnessLightensThePage() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        // Before the edit, the red channel at (10,10) is 0x28 = 40.
        assertEquals(0x28, Color.red(Dimensions.mainBitmap.getPixel(10, 10)));
        pickTool(editor, R.string.iconLighting);
        ((SeekBar) editor.findViewById(R.id.pe_lighting_brightness)).setProgress(80);
        screen(editor, "editor_lighter");
        apply(editor);
        // 80 adds (80 - 50) * 3 to each channel.
        assertEquals(0x28 + 90, Color.red(Dimensions.mainBitmap.getPixel(10, 10)), 2);
        assertEquals(Color.WHITE, Dimensions.mainBitmap.getPixel(300, 400));
    }

    @Test
    public void blackAndWhiteFilterPreviewsThenFiltersThePage() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        pickTool(editor, R.string.iconFilters);
        tapLabel(editor.findViewById(R.id.pe_filter), "B/W");
        // The filter first changes only the preview in scaledBitmap; mainBitmap keeps its dark
        // grey until Apply.
        assertTrue(AppRunner.idleUntil(() -> Dimensions.scaledBitmap.getPixel(2, 2) == Color.BLACK, 10000));
        assertEquals(0xff282828, Dimensions.mainBitmap.getPixel(10, 10));
        screen(editor, "editor_bw");
        apply(editor);
        // After Apply, dark grey becomes black and white stays white.
        assertEquals(Color.BLACK, Dimensions.mainBitmap.getPixel(10, 10));
        assertEquals(Color.WHITE, Dimensions.mainBitmap.getPixel(300, 400));
    }

    @Test
    public void insertTextDrawsTheTypedText() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        // An immutable snapshot of the page taken before the tool, for changedPixels to compare
        // against.
        Bitmap before = Dimensions.mainBitmap.copy(Bitmap.Config.ARGB_8888, false);
        pickTool(editor, R.string.iconInsertText);
        // A long press on the text frame opens the field for typing.
        View view = editor.findViewById(R.id.photoEditorView);
        long t = SystemClock.uptimeMillis();
        // Down at the view's centre; advancing the main looper 1000 ms lets the long-press timer
        // fire before the up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        EditText field = editor.findViewById(R.id.pe_textEditArea);
        assertEquals(View.VISIBLE, field.getVisibility());
        // Typing after the placeholder replaces it.
        field.getText().append("Signed");
        assertEquals("Signed", field.getText().toString());
        screen(editor, "editor_text");
        apply(editor);
        // More than 1000 of the sampled pixels changed, i.e. the text was drawn into the page.
        assertTrue(changedPixels(before) > 1000);
    }

    @Test
    public void highlighterStrokeIsShownThenPrintedIntoThePage() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        View view = editor.findViewById(R.id.photoEditorView);
        pickTool(editor, R.string.iconTextMarkers);
        // One horizontal stroke along y = 100 from x = 80 to 240.
        drag(view, 80, 100, 240, 100);
        // While the strokes are not yet printed, the Apply button reads printMarkerToBitmap.
        assertEquals(editor.getString(R.string.printMarkerToBitmap), ((TextView) editor.findViewById(R.id.pe_tv_applyBtn_regime)).getText().toString());
        // The first Apply burns the strokes into the preview; the second prints them into the page.
        touch(editor.findViewById(R.id.homePhotoEditorActivity_for_regime));
        assertTrue(AppRunner.idleUntil(() -> !PhotoEditorActivity.progressDialog.isShowing(), 10000));
        screen(editor, "editor_strokes_applied");
        // After the first Apply the paint panel is still shown and the page pixel under the
        // stroke's middle is still white.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.pe_paint).getVisibility());
        assertEquals(Color.WHITE, pixelUnder(160, 100));
        apply(editor);
        int marked = pixelUnder(160, 100);
        // After the second Apply the pixel under the stroke is reddish: red above 200, green below
        // 150.
        assertTrue(Color.red(marked) > 200 && Color.green(marked) < 150);
    }

    @Test
    public void whiteOutPaintsOverTheTable() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        View view = editor.findViewById(R.id.photoEditorView);
        // Before the stroke, (160,20) on the page is the dark grey table.
        assertEquals(0xff282828, pixelUnder(160, 20));
        pickTool(editor, R.string.iconClean);
        // A white-out stroke along y = 20 across the table, then the same two Apply steps as the
        // highlighter.
        drag(view, 40, 20, 240, 20);
        touch(editor.findViewById(R.id.homePhotoEditorActivity_for_regime));
        assertTrue(AppRunner.idleUntil(() -> !PhotoEditorActivity.progressDialog.isShowing(), 10000));
        screen(editor, "editor_strokes_applied");
        apply(editor);
        assertEquals(Color.WHITE, pixelUnder(160, 20));
    }

    /** Box of the blue pixels and how they divide: {left, right, top, bottom} halves. */
    static int[] blueInk() {
        // Collects pixels with blue above 150 and red and green below 100, takes their bounding
        // box, and counts how many fall left or right of the box's middle column and above or
        // below its middle row; it returns {width, height, left, right, top, bottom}. With no blue
        // pixels the width and height come out negative and every count is zero.
        Bitmap b = Dimensions.mainBitmap;
        List<int[]> ink = new ArrayList<>();
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++) {
                int c = b.getPixel(x, y);
                if (Color.blue(c) > 150 && Color.red(c) < 100 && Color.green(c) < 100) ink.add(new int[]{x, y});
            }
        int l = b.getWidth(), t = b.getHeight(), r = 0, bo = 0;
        for (int[] p : ink) {
            l = Math.min(l, p[0]); r = Math.max(r, p[0]); t = Math.min(t, p[1]); bo = Math.max(bo, p[1]);
        }
        int[] halves = new int[4];
        for (int[] p : ink) {
            // For a box spanning x 100 to 300 the middle is 200, so a pixel at x 150 counts as
            // left.
            halves[p[0] < (l + r) / 2 ? 0 : 1]++;
            halves[p[1] < (t + bo) / 2 ? 2 : 3]++;
        }
        return new int[]{r - l, bo - t, halves[0], halves[1], halves[2], halves[3]};
    }

    static void collectSeekBars(View v, List<SeekBar> out) {
        // Walks the tree depth-first, so the SeekBars come out in layout order.
        if (v instanceof SeekBar) out.add((SeekBar) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectSeekBars(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void signatureDrawnInBlueTurnedAndFlippedIsPlacedOnThePage() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        pickTool(editor, R.string.iconInsertSign);
        View view = editor.findViewById(R.id.photoEditorView);
        // An L: along the top, then down the right side.
        long t = SystemClock.uptimeMillis();
        // The L: ten moves of 14 px along y = 60 to x = 200, then ten moves of 6 px down to y =
        // 120.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 60 + 14 * i, 60, 0));
        for (int i = 1; i <= 10; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 + 10 * i, MotionEvent.ACTION_MOVE, 200, 60 + 6 * i, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 200, 120, 0));
        // Bar: Back 0, Colour 2, Rotate 3, Thicker 4, Flip H 5, Thinner 6, Flip V 7.
        ViewGroup bar = editor.findViewById(R.id.pe_sign);
        // Child 2 opens the colour picker dialog.
        touch(bar.getChildAt(2));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<SeekBar> hsv = new ArrayList<>();
        collectSeekBars(picker.getWindow().getDecorView(), hsv);
        // The picker's first three bars are set to 240, 100 and 100, values the test expects to
        // give ink that blueInk counts as blue.
        hsv.get(0).setProgress(240);
        hsv.get(1).setProgress(100);
        hsv.get(2).setProgress(100);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        // Thicker, then Rotate, Flip H and Flip V, per the bar layout above.
        touch(bar.getChildAt(4));
        touch(bar.getChildAt(3));
        touch(bar.getChildAt(5));
        touch(bar.getChildAt(7));
        screen(editor, "editor_signature");
        // The first Apply places the signature on the photo, the second draws it in.
        touch(editor.findViewById(R.id.homePhotoEditorActivity_for_regime));
        screen(editor, "editor_signature_placed");
        apply(editor);
        int[] ink = blueInk();
        // Turned a quarter: the L is now taller than wide. Flipped both ways: its bars lie left and top.
        assertTrue(ink[1] > ink[0]);
        // More ink lies in the left half than the right, and more in the top half than the bottom.
        assertTrue(ink[2] > ink[3]);
        assertTrue(ink[4] > ink[5]);
    }

    @Test
    public void insertPictureDrawsThePickedImageOnThePage() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        // A solid red 200x200 stamp saved as a JPEG in in/.
        Bitmap stamp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        stamp.eraseColor(Color.RED);
        File stampFile = new File(Environment.getExternalStorageDirectory(), "in/stamp.jpg");
        try (FileOutputStream out = new FileOutputStream(stampFile)) {
            stamp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        pickTool(editor, R.string.iconStamp);
        // The stamp tool starts a chooser for a result; its EXTRA_INTENT is the image GET_CONTENT
        // checked below.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());
        // A file Uri is returned as the picked image, as the system picker would return it.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(stampFile)));
        assertTrue(AppRunner.idleUntil(() -> !PhotoEditorActivity.progressDialog.isShowing(), 10000));
        screen(editor, "editor_picture");
        apply(editor);
        // Centred on the page; the table in the corner is untouched.
        int centre = Dimensions.mainBitmap.getPixel(300, 400);
        // Thresholds rather than exact red allow for JPEG colour shifts.
        assertTrue(Color.red(centre) > 240 && Color.green(centre) < 20);
        assertEquals(0xff282828, Dimensions.mainBitmap.getPixel(10, 10));
    }

    @Test
    public void closeWithoutSavingLeavesThePageAsItWas() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        rotateRight(editor);
        // homePhotoEditorActivity closes without saving and finishes at once.
        touch(editor.findViewById(R.id.homePhotoEditorActivity));
        assertTrue(editor.isFinishing());
        AppRunner.idle(500);
        // The page file is still 600 wide, so the rotation was never written.
        assertEquals(600, size(pagePath())[0]);
    }

    @Test
    public void backUndoesInsideAToolAndAsksBeforeLeavingAnEditedPage() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        PhotoEditorView view = editor.findViewById(R.id.photoEditorView);
        pickTool(editor, R.string.iconLighting);
        SeekBar brightness = editor.findViewById(R.id.pe_lighting_brightness);
        brightness.setProgress(80);
        // The first Back resets the lighting and keeps the tool; the second leaves it unapplied.
        back(editor);
        // The first Back reset brightness to 50 and kept the tool open.
        assertEquals(50, brightness.getProgress());
        assertTrue(view.currentTool != null);
        back(editor);
        assertTrue(view.currentTool == null);
        assertEquals(0xff282828, Dimensions.mainBitmap.getPixel(10, 10));
        // Leaving the tool unapplied leaves the page pixel unchanged and clears busy.
        assertFalse(PhotoEditorActivity.busy);

        // After an edit, Back asks first: No stays, Yes leaves without saving.
        rotateRight(editor);
        back(editor);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Here the question is the dialog's title, not its message.
        assertEquals(editor.getString(R.string.messageExitNoSave), shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle(200);
        assertFalse(ask.isShowing());
        assertFalse(editor.isFinishing());
        back(editor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle(200);
        assertTrue(editor.isFinishing());
        AppRunner.idle(500);
        assertEquals(600, size(pagePath())[0]);
    }

    @Test
    public void crossedCropFrameAndUnreadablePictureAreRefused() throws Exception {
        PhotoEditorActivity editor = openFromPageMenu();
        pickTool(editor, R.string.iconCrop);
        Vec2[] c = ((CropEditor) ((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).currentTool.handler).corners;
        // The top-left corner dragged past the bottom-right one.
        drag(editor.findViewById(R.id.photoEditorView), c[0].x + 2, c[0].y + 2, c[2].x + 20, c[2].y - 20);
        touch(editor.findViewById(R.id.homePhotoEditorActivity_for_regime));
        AppRunner.idle(500);
        // The crossed frame is refused: a messageBadLoop toast, the tool bar stays up and the page
        // keeps its 600 px width.
        assertEquals(editor.getString(R.string.messageBadLoop), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.navigationBarForPhotoEditorActivity_for_regime).getVisibility());
        assertEquals(600, Dimensions.mainBitmap.getWidth());
        // Back leaves the crop tool so the next pickTool starts from the tool strip.
        back(editor);

        // A picked item that is no file: a toast, and no picture tool.
        pickTool(editor, R.string.iconStamp);
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // A content Uri that the editor cannot turn into a file path.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(editor.getString(R.string.messageNullStringPath), ShadowToast.getTextOfLatestToast());
        assertTrue(((PhotoEditorView) editor.findViewById(R.id.photoEditorView)).currentTool == null);
        // With no picture tool, the tool bar is not shown.
        assertNotEquals(View.VISIBLE, editor.findViewById(R.id.navigationBarForPhotoEditorActivity_for_regime).getVisibility());
    }
}
