package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.ForEditTextImage.EditTextImage;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Contour check, filters, the share-image screen and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class ContourTest {

    /** Event times: each gesture a second after the last, so no two make a double tap. */
    static long clock = 100000;

    static void touch(View v, float x, float y) {
        long t = clock += 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = clock += 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    static void doubleTap(View v, float x, float y) {
        long t = clock += 1000;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, x, y, 0));
    }

    static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    static boolean isBlue(int c) {
        return Color.blue(c) > Color.red(c) + 60;
    }

    /** From the start: a picked photo of a page opens the contour check, run here as its own screen. */
    static CheckContourActivity openContourCheck(MainScreen screen) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        File photo = AppRunner.pagePhoto(new File(Environment.getExternalStorageDirectory(), "DCIM/page.jpg"), 600, 800, "Contour page", "second line");
        touch(GalleryView.helloScreenView.findViewById(R.id.image2), 5, 5);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivity() != null, 20000));
        Intent next = shadow.getNextStartedActivity();
        shadow.getNextStartedActivityForResult();
        assertEquals(CheckContourActivity.class.getName(), next.getComponent().getClassName());
        CheckContourActivity check = Robolectric.buildActivity(CheckContourActivity.class, next).setup().get();
        View contour = check.findViewById(R.id.checkContourView);
        assertTrue(AppRunner.idleUntil(() -> contour.getVisibility() == View.VISIBLE, 20000));
        return check;
    }

    @Test
    public void contourCheckFindsThePageEditsRotatesAndConfirmGoesToFilters() throws Exception {
        MainScreen screen = AppRunner.start();
        CheckContourActivity check = openContourCheck(screen);
        View contour = check.findViewById(R.id.checkContourView);
        AppRunner.saveScreen(check.getWindow().getDecorView(), "contour_open");
        // PageDetector's corners, in 1/8-scale pixels of the 600x800 photo (the sheet spans
        // 15%..85% x 10%..90%: 11..64 x 10..90).
        Vec2[] found = CheckContourView.currentCorners;
        float[][] sheet = {{11.25f, 10}, {63.75f, 10}, {63.75f, 90}, {11.25f, 90}};
        for (int i = 0; i < 4; i++) {
            assertEquals(sheet[i][0], found[i].x, 2f);
            assertEquals(sheet[i][1], found[i].y, 2f);
        }
        // Double tap zooms in x10 (only the photo is drawn, no outline); again goes back.
        Vec2[] onScreen = CheckContourView.originalCorners;
        int edgeX = (int) onScreen[0].x, edgeY = (int) ((onScreen[0].y + onScreen[3].y) / 2);
        assertTrue(isBlue(pixel(contour, edgeX, edgeY)));
        doubleTap(contour, 150, 250);
        AppRunner.idle(1000);
        assertFalse(isBlue(pixel(contour, edgeX, edgeY)));
        AppRunner.saveScreen(contour, "contour_zoomed");
        doubleTap(contour, 150, 250);
        AppRunner.idle(1000);
        assertTrue(isBlue(pixel(contour, edgeX, edgeY)));

        // On screen: corner 0 dragged far over the page makes a concave loop: red, and confirm
        // only warns. Dragged back, the loop is good again.
        float x0 = onScreen[0].x, y0 = onScreen[0].y;
        drag(contour, x0, y0, x0 + 1000, y0 + 1400);
        assertEquals(check.getString(R.string.messageBadLoop), ShadowToast.getTextOfLatestToast());
        touch(check.findViewById(R.id.bottomPartOfCheckActivity), 5, 5);
        assertNull(shadowOf(check).peekNextStartedActivity());
        drag(contour, x0 + 200, y0 + 280, x0 - 800, y0 - 1120);
        assertEquals(check.getString(R.string.messageGoodLoop), ShadowToast.getTextOfLatestToast());

        // The bottom-right corner moves a fifth of the finger: the quad is no longer a rectangle.
        drag(contour, onScreen[2].x, onScreen[2].y, onScreen[2].x - 100, onScreen[2].y - 100);
        // A quarter turn (animated on its own thread).
        touch(check.findViewById(R.id.rotateRightCheckActivity), 5, 5);
        assertTrue(AppRunner.idleUntil(() -> !((CheckContourView) contour).isBusy(), 10000));
        AppRunner.saveScreen(check.getWindow().getDecorView(), "contour_edited");

        touch(check.findViewById(R.id.bottomPartOfCheckActivity), 5, 5);
        ShadowActivity shadow = shadowOf(check);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 20000));
        ShadowActivity.IntentForResult filters = shadow.getNextStartedActivityForResult();
        assertEquals(11, filters.requestCode);
        assertEquals(FilterActivity.class.getName(), filters.intent.getComponent().getClassName());
        // The kept corners (1/8-scale photo pixels, turn undone): the dragged one moved in by a
        // fifth of 100 screen px. The warp's output takes the quad's size (the photo turned to
        // 800x600); its pixels are the kernel's work.
        assertEquals(58, CheckContourView.currentCorners[2].x, 2f);
        assertEquals(84, CheckContourView.currentCorners[2].y, 2f);
        assertEquals(611, Dimensions.mainBitmap.getWidth(), 12);
        assertEquals(396, Dimensions.mainBitmap.getHeight(), 12);

        // Back from the filters: the photo and the edited corners come back; Back closes.
        shadow.receiveResult(filters.intent, Activity.RESULT_CANCELED, null);
        assertTrue(AppRunner.idleUntil(() -> contour.getVisibility() == View.VISIBLE, 10000));
        check.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(check.isFinishing());
    }

    /** From the start through the contour check's confirm (the found rectangle, cropped in Java). */
    static FilterActivity openFilters(MainScreen screen) throws Exception {
        CheckContourActivity check = openContourCheck(screen);
        frame(check.getWindow().getDecorView());
        touch(check.findViewById(R.id.bottomPartOfCheckActivity), 5, 5);
        ShadowActivity shadow = shadowOf(check);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 20000));
        Intent next = shadow.getNextStartedActivityForResult().intent;
        shadow.clearNextStartedActivities();
        assertEquals(FilterActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FilterActivity.class, next).setup().get();
    }

    @Test
    public void filtersFillTheTilesAndATileFiltersThePageForTheShareScreen() throws Exception {
        MainScreen screen = AppRunner.start();
        FilterActivity filters = openFilters(screen);
        // The found sheet (15%..85% x 10%..90% of 600x800) cropped as a rectangle.
        assertEquals(420, Dimensions.mainBitmap.getWidth(), 12);
        assertEquals(640, Dimensions.mainBitmap.getHeight(), 12);
        int[] tiles = {R.id.filterView_left_up, R.id.filterView_right_up, R.id.filterView_right_down, R.id.filterView_left_down};
        assertTrue(AppRunner.idleUntil(() -> {
            for (int id : tiles) if (((ImageView) filters.findViewById(id)).getDrawable() == null) return false;
            return true;
        }, 30000));
        AppRunner.saveScreen(filters.getWindow().getDecorView(), "filters");
        assertTrue(AppRunner.idleUntil(() -> new File(GalleryView.recentPagesPath + "forFilterView.jpg").exists(), 10000));

        // The black-and-white tile: the full page becomes pure black and white, then the share screen.
        touch(filters.findViewById(R.id.right_up_filter_layout), 5, 5);
        ShadowActivity shadow = shadowOf(filters);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 20000));
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(12, share.requestCode);
        assertEquals(ShareImageActivity.class.getName(), share.intent.getComponent().getClassName());
        Bitmap page = Dimensions.mainBitmap;
        for (int y = 0; y < page.getHeight(); y += 7)
            for (int x = 0; x < page.getWidth(); x += 7) {
                int c = page.getPixel(x, y) & 0xffffff;
                assertTrue(c == 0 || c == 0xffffff);
            }

        // Back from the share screen the tiles are made again; the home button then closes.
        shadow.receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        View lastSpinner = filters.findViewById(R.id.filter_pb_left_down);
        assertEquals(View.VISIBLE, lastSpinner.getVisibility());
        assertTrue(AppRunner.idleUntil(() -> lastSpinner.getVisibility() != View.VISIBLE, 30000));
        touch(filters.findViewById(R.id.homeFilterActivity), 5, 5);
        assertTrue(AppRunner.idleUntil(filters::isFinishing, 10000));
    }

    static String titles(Menu menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) s.append(menu.getItem(i).getTitle()).append('|');
        return s.toString();
    }

    static void choose(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** The screens started since the last call, oldest first: class names, or actions. */
    static String started(ShadowActivity shadow) {
        java.util.LinkedList<String> names = new java.util.LinkedList<>();
        for (Intent i; (i = shadow.getNextStartedActivity()) != null; )
            names.addFirst(i.getComponent() != null ? i.getComponent().getShortClassName().replaceAll(".*\\.", "") : i.getAction());
        while (shadow.getNextStartedActivityForResult() != null) ;
        return String.join("|", names) + "|";
    }

    @Test
    public void shareScreenSharesEditsReadsTextOpensAndSavesThePage() throws Exception {
        // With an auto filter in the settings the confirmed crop goes straight to the share screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("AutoFilter", 2).commit();
        MainScreen screen = AppRunner.start();
        CheckContourActivity check = openContourCheck(screen);
        AppRunner.saveScreen(check.getWindow().getDecorView(), "contour_for_share");
        touch(check.findViewById(R.id.bottomPartOfCheckActivity), 5, 5);
        ShadowActivity checkShadow = shadowOf(check);
        assertTrue(AppRunner.idleUntil(() -> checkShadow.peekNextStartedActivityForResult() != null, 20000));
        Intent next = checkShadow.getNextStartedActivityForResult().intent;
        checkShadow.clearNextStartedActivities();
        assertEquals(ShareImageActivity.class.getName(), next.getComponent().getClassName());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, next).setup().get();
        ShadowActivity shadow = shadowOf(share);
        AppRunner.saveScreen(share.getWindow().getDecorView(), "share");

        // Share: the image is written for the share list, which opens in SHARE_VIEW.
        touch(share.findViewById(R.id.shareShareImageActivity), 5, 5);
        assertEquals(ShareDocumentActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.getNextStartedActivityForResult();
        assertEquals(ShareDocumentMode.SHARE_VIEW, ShareDocumentActivity.shareMode);
        assertTrue(AppRunner.idleUntil(() -> new File(ShareImageActivity.shareImagePath).length() > 0, 10000));

        // Edit: the photo editor gets the image; its result file is loaded back.
        touch(share.findViewById(R.id.optionsShareImageActivity), 5, 5);
        assertEquals("Edit|Recognize text|", titles(ShadowPopupMenu.getLatestPopupMenu().getMenu()));
        choose(R.id.edit_opt_share_view);
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        assertEquals(1, editor.requestCode);
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(ShareImageActivity.shareImagePath, PhotoEditorActivity.currentPath);
        AppRunner.idle(1000);
        AppRunner.pagePhoto(new File(ShareImageActivity.shareImagePath), 300, 400, "Edited");
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, null);
        View shown = share.findViewById(R.id.shareImageView);
        assertTrue(AppRunner.idleUntil(() -> shown.getVisibility() == View.VISIBLE, 10000));
        assertEquals(300, Dimensions.mainBitmap.getWidth());

        // OCR: the regions show over the image, then the text screen opens with the words read.
        touch(share.findViewById(R.id.optionsShareImageActivity), 5, 5);
        choose(R.id.ocr_opt_share_view);
        assertEquals("Language (English)|Recognize text|", titles(ShadowPopupMenu.getLatestPopupMenu().getMenu()));
        choose(R.id.startOCR);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivity() != null, 60000));
        assertEquals(EditOCRTextActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        shadow.getNextStartedActivityForResult();
        assertTrue(OcrRegionManager.recognizedText, OcrRegionManager.recognizedText.contains("Edited"));

        // Open: each entry goes back to the gallery and opens its import there.
        touch(share.findViewById(R.id.openShareImageActivity), 5, 5);
        assertEquals("Open PDF|Pictures from gallery|Pictures from folder|", titles(ShadowPopupMenu.getLatestPopupMenu().getMenu()));
        choose(R.id.openJPGgallery);
        assertTrue(share.isFinishing());
        AppRunner.idle(1000);
        assertEquals("MainScreen|android.intent.action.CHOOSER|", started(shadow));
        int[] entries = {R.id.openPDF, R.id.openJPGbrowse};
        org.vudroid.core.v[] modes = {org.vudroid.core.v.IMPORT_PDF, org.vudroid.core.v.IMPORT_JPG};
        for (int i = 0; i < entries.length; i++) {
            ShareImageActivity open = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
            touch(open.findViewById(R.id.openShareImageActivity), 5, 5);
            choose(entries[i]);
            assertTrue(open.isFinishing());
            AppRunner.idle(1000);
            assertEquals("MainScreen|MainBrowserActivity|", started(shadowOf(open)));
            assertEquals(modes[i], org.vudroid.core.BaseBrowserActivity.a_3);
        }

        // Save: the image becomes page 1 of the current document and the gallery comes back.
        ShareImageActivity again = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        touch(again.findViewById(R.id.saveShareImageActivity), 5, 5);
        assertTrue(again.isFinishing());
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 1, 20000));
        assertTrue(new File(GalleryView.documentPath + "000.jpg").exists());

        // Close: back to the gallery without a new page.
        ShareImageActivity third = Robolectric.buildActivity(ShareImageActivity.class).setup().get();
        touch(third.findViewById(R.id.homeShareImageActivity), 5, 5);
        assertTrue(third.isFinishing());
        AppRunner.idle(1000);
        assertEquals(1, GalleryView.pageCount);
    }

    @Test
    public void unreadablePickedPhotoShowsTheLoadErrorInsteadOfTheContourCheck() throws Exception {
        MainScreen screen = AppRunner.start();
        ShadowActivity shadow = shadowOf(screen);
        File broken = new File(Environment.getExternalStorageDirectory(), "DCIM/broken.jpg");
        broken.getParentFile().mkdirs();
        java.nio.file.Files.write(broken.toPath(), "not a picture".getBytes());
        touch(GalleryView.helloScreenView.findViewById(R.id.image2), 5, 5);
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        assertTrue(AppRunner.idleUntil(() -> "Error 5. Failed to load image!".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(shadow.getNextStartedActivity());
        assertEquals(View.VISIBLE, GalleryView.helloScreenView.getVisibility());
    }

    @Test
    public void backWhileTheTilesAreFilteredClosesTheFilterScreen() throws Exception {
        MainScreen screen = AppRunner.start();
        FilterActivity filters = openFilters(screen);
        // Still filtering: Back only asks; the filtering task closes the screen when it sees it.
        assertTrue(filters.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(filters.isFinishing());
        assertTrue(AppRunner.idleUntil(filters::isFinishing, 30000));
        assertNull(shadowOf(filters).getNextStartedActivityForResult());
    }

    /** Draws the view tree once, as the next frame on the screen would. */
    static void frame(View root) {
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void editModeCropsFiltersWritesTextSavesAndOcrNeedsCredits() throws Exception {
        // A device with its storage mounted (Robolectric's default is "removed").
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainScreen screen = AppRunner.start();
        GalleryTest.importPhotos(screen, "Edit page", "Other page");
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 2 && !GalleryView.progressAlert.isShowing(), 30000));
        // The page menu's Edit mode entry, on page 1.
        EditModeView edit = MainScreen.editModeView;
        GalleryTest.pageMenu(screen.galleryView.pageListView, 0, R.id.edit_mode_image);
        assertEquals(View.INVISIBLE, MainScreen.galleryView.getVisibility());
        assertTrue(AppRunner.idleUntil(() -> edit.imageReady, 20000));
        View root = screen.getWindow().getDecorView();
        AppRunner.saveScreen(root, "edit_open");
        Dimensions canvas = EditModeView.editCanvas;
        // The 600x800 page fills the 358 px high canvas: x 26..294.
        assertEquals(358, canvas.getHeight());

        // The centre of the frame switches crop -> perspective (corner search) -> scale -> crop.
        TextView modeLabel = EditModeView.buttonBar.findViewById(R.id.textForButton);
        String[] labels = {"Perspective", "Aspect ratio", "Crop"};
        for (String label : labels) {
            touch(canvas, 160, 179);
            frame(root);
            assertEquals(label, modeLabel.getText().toString());
            assertTrue(AppRunner.idleUntil(() -> !EditModeView.progressDialog.isShowing(), 10000));
        }

        // Crop mode: the top-left corner is dragged in 1:1, the crop button cuts the page.
        drag(canvas, 27, 2, 127, 102);
        frame(root);
        ((EditModeButtonView) EditModeView.cropButton).getView().performClick();
        assertEquals(376, Dimensions.mainBitmap.getWidth(), 2);
        assertEquals(577, Dimensions.mainBitmap.getHeight(), 2);
        frame(root);

        // Filters: the edit button opens the panel. B&W (Leptonica through bytedeco) leaves only
        // black and white; grey goes through the RenderScript bindings. The slider then shows.
        ((EditModeButtonView) EditModeView.editButton).getView().performClick();
        assertEquals(View.VISIBLE, EditModeView.editPanel.getVisibility());
        EditModeView.filterView.findViewById(R.id.fvBlackAndWhite).performClick();
        assertTrue(AppRunner.idleUntil(() -> EditModeView.filterView.clickEnabled, 20000));
        Bitmap bw = Dimensions.editedBitmap;
        for (int y = 0; y < bw.getHeight(); y += 9)
            for (int x = 0; x < bw.getWidth(); x += 9) {
                int c = bw.getPixel(x, y) & 0xffffff;
                assertTrue(Integer.toHexString(c), c == 0 || c == 0xffffff);
            }
        EditModeView.filterView.findViewById(R.id.fvGrey).performClick();
        assertTrue(AppRunner.idleUntil(() -> EditModeView.filterView.clickEnabled, 20000));
        assertTrue(FilterView.appliedFilters[0] && FilterView.appliedFilters[1]);
        assertEquals(View.VISIBLE, EditModeView.brightnessView.getVisibility());
        AppRunner.saveScreen(root, "edit_filtered");

        // Brightness: the slider's listener sets the canvas's colour filter and bakes it in.
        SeekBar slider = EditModeView.brightnessView.seekBar;
        SeekBar.OnSeekBarChangeListener sliding = shadowOf(slider).getOnSeekBarChangeListener();
        sliding.onStartTrackingTouch(slider);
        slider.setProgress(90);
        sliding.onStopTrackingTouch(slider);
        assertNotNull(Dimensions.colorFilterPaint.getColorFilter());

        // Save: the page file gets the cropped, black-and-white, brightened page.
        ((EditModeButtonView) EditModeView.saveButton).getView().performClick();
        assertTrue(AppRunner.idleUntil(() -> !EditModeView.progressDialog.isShowing(), 20000));
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        Bitmap saved = BitmapFactory.decodeFile(GalleryView.pageList.get(0).getPath());
        assertEquals(376, saved.getWidth(), 2);
        assertEquals(577, saved.getHeight(), 2);
        // The dark table right of the sheet: black after B&W, then lifted by the slider.
        int table = saved.getPixel(330, 300);
        assertEquals(Color.red(table), Color.blue(table));
        assertTrue(Integer.toHexString(table), Color.red(table) > 90 && Color.red(table) < 150);

        // Reset: after the confirmation the original page comes back, the filters are cleared.
        ((EditModeButtonView) EditModeView.editButton).getView().performClick();
        ((TextView) EditModeView.filterView.getChildAt(EditModeView.filterView.getChildCount() - 1)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.idleUntil(() -> !EditModeView.loadingBitmap, 20000));
        assertEquals(600, Dimensions.mainBitmap.getWidth());
        assertFalse(FilterView.appliedFilters[0] || FilterView.appliedFilters[1]);
        // The reloaded page starts in perspective mode, on the mode button.
        assertEquals(1, Dimensions.editMode);
        assertEquals("Perspective", modeLabel.getText().toString());

        // Text on the page: the Text button turns the tool on. A double tap places the frame with
        // the placeholder, a long press starts typing.
        Bitmap before = BitmapFactory.decodeFile(GalleryView.pageList.get(0).getPath());
        ((EditModeButtonView) EditModeView.textButton).getView().performClick();
        assertTrue(EditModeView.textEditMode && EditModeView.textEditEnabled);
        frame(root);
        EditTextImage text = canvas.editTextImage;
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 160, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 160, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 130, MotionEvent.ACTION_UP, 160, 120, 0));
        assertEquals(1, text.editState);
        assertEquals(EditTextImage.defaultText, text.savedText);
        AppRunner.idle(1000);
        t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 120, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 160, 120, 0));
        assertEquals(3, text.editState);
        assertEquals(View.VISIBLE, text.inputField.getVisibility());
        text.inputField.append("Signed");
        frame(root);
        assertEquals("Signed", text.savedText);
        AppRunner.saveScreen(root, "edit_text");
        // Save turns the tool off, which draws the text into the page that is written.
        ((EditModeButtonView) EditModeView.saveButton).getView().performClick();
        assertTrue(AppRunner.idleUntil(() -> !EditModeView.progressDialog.isShowing(), 20000));
        assertFalse(EditModeView.textEditMode);
        Bitmap signed = BitmapFactory.decodeFile(GalleryView.pageList.get(0).getPath());
        int darker = 0;
        for (int y = 0; y < before.getHeight(); y += 2)
            for (int x = 0; x < before.getWidth(); x += 2)
                if (Color.red(signed.getPixel(x, y)) < Color.red(before.getPixel(x, y)) - 100) darker++;
        assertTrue("darker: " + darker, darker > 300);

        // OCR of the page: the trial has no credits, so the text is read but only the message shows.
        shadowOf(screen).clearNextStartedActivities();
        ((EditModeButtonView) EditModeView.editModeInstance).getView().performClick();
        assertTrue(AppRunner.idleUntil(() -> !EditModeView.ocrInProgress, 60000));
        assertEquals(edit.noCreditsMessage, ShadowToast.getTextOfLatestToast());
        assertTrue(OcrRegionManager.recognizedText, OcrRegionManager.recognizedText.contains("Edit page"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(0, MainScreen.ocrCredits);

        // Perspective crop: the top-left corner moved in makes a quad; the crop button warps it
        // through QuadPerspective and the RenderScript binding into a bitmap of the quad's size.
        frame(root);
        assertEquals("Perspective", modeLabel.getText().toString());
        drag(canvas, 27, 2, 107, 62);
        frame(root);
        ((EditModeButtonView) EditModeView.cropButton).getView().performClick();
        assertEquals(466, Dimensions.mainBitmap.getWidth(), 2);
        assertEquals(757, Dimensions.mainBitmap.getHeight(), 2);
        AppRunner.saveScreen(root, "edit_perspective");

        // A page file that can't be written: the save says so, and the edited page stays.
        File page = new File(GalleryView.pageList.get(0).getPath());
        assertTrue(page.delete() && page.mkdir());
        ((EditModeButtonView) EditModeView.saveButton).getView().performClick();
        assertTrue(AppRunner.idleUntil(() -> !EditModeView.progressDialog.isShowing(), 20000));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(page.getPath()));
        assertEquals(466, Dimensions.mainBitmap.getWidth(), 2);
    }
}
