/*
 * Tests the camera paths started from MainScreen's camera button: the camera2 screen fed with
 * synthetic preview frames and JPEG shots, the old camera screen in landscape, and the system
 * capture intent. Three shadows replace hardware behaviour. DeviceShadow gives session callbacks a
 * handler, SessionShadow completes each burst request at once, and OldCameraShadow keeps the JPEG
 * callback so a test can hand in bytes. Frames and shots are made from AppRunner.pagePhoto turned
 * to sensor orientation, so detected corners and cut-out sizes can be checked against the known
 * sheet. Screens share state through static fields of MainScreen, GalleryView and the camera
 * activities, which the tests read directly or by reflection.
 */
package com.alreno.photoscannerpdftrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourView;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.photomyne.albumscanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

/** Issue 7: the camera screens, from the camera button of the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraTest.DeviceShadow.class, CameraTest.SessionShadow.class, CameraTest.OldCameraShadow.class})
public class CameraTest {

    /** Robolectric posts session callbacks only to a given handler; a device takes null as the calling thread's. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class DeviceShadow extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // With a null handler, callbacks are bound to the creating thread's looper. The
            // session's StateCallback still gets posted and runs when the test idles that looper.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    /** The device's part of a burst: it completes each request (the JPEG is handed in by the test). */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl")
    public static class SessionShadow extends ShadowCameraCaptureSessionImpl {
        /**
         * Counts captureBurst calls. openCamera2 zeroes it, so a test sees only the bursts from
         * its own screen; the count also serves as the returned sequence id.
         */
        static int bursts;

        /**
         * Does nothing, so stopping the repeating preview before a shot needs no session state.
         */
        @Implementation
        protected void stopRepeating() {
        }

        @Implementation
        protected int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            bursts++;
            // Each request completes at once on the calling thread, with a null session and
            // result; the image itself arrives later through pictureTaken.
            for (CaptureRequest request : requests)
                callback.onCaptureCompleted(null, request, null);
            return bursts;
        }
    }

    /** The old camera hands its JPEG to the PictureCallback; Robolectric's gives empty bytes, so the test keeps it and hands them in. */
    @Implements(android.hardware.Camera.class)
    public static class OldCameraShadow extends ShadowCamera {
        static android.hardware.Camera.PictureCallback jpegCallback;

        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            // Only the JPEG callback is kept; nothing reaches the app until the test calls
            // jpegCallback.onPictureTaken.
            jpegCallback = jpeg;
        }

        /** A camera that zooms. */
        @Implementation
        @Override
        protected android.hardware.Camera.Parameters getParameters() {
            android.hardware.Camera.Parameters parameters = super.getParameters();
            // Filled in only when absent, so a zoom limit already stored in the parameters is
            // kept. A max-zoom of 10 gives the pinch in the old camera test room to raise the
            // zoom.
            if (parameters.get("max-zoom") == null) {
                parameters.set("zoom-supported", "true");
                parameters.set("max-zoom", "10");
            }
            return parameters;
        }
    }

    /** The batch setting lives on in a static that the next start takes as its default; a device starts a new process. */
    @org.junit.After
    public void clearBatchSetting() {
        MainScreen.batchMode = 0;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events hit (5, 5) 50 ms apart, so listeners that act on ACTION_UP, not only on
        // click, see a complete tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps the hello screen's camera image and returns what MainScreen starts. */
    static ShadowActivity.IntentForResult tapCamera(MainScreen screen) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Clearing first means the peek below can only match what this tap starts.
        shadow.clearNextStartedActivities();
        tap(GalleryView.helloScreenView.findViewById(R.id.image1));
        // The start is polled for up to 10 s, since it may come from work queued on the main
        // looper after the touch.
        assertTrue(AppRunner.idleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 10000));
        return shadow.getNextStartedActivityForResult();
    }

    /** A back camera with flash, as camera2 reports it. */
    static void addCamera2() throws Exception {
        CameraManager manager = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // A second call in the same process finds camera 0 already listed and returns.
        if (manager.getCameraIdList().length > 0)
            return;
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics sc = Shadows.shadowOf(c);
        sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        sc.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        sc.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // The 1600x1200 active array is the unzoomed crop region, so a zoom shows up as a smaller
        // SCALER_CROP_REGION. The digital zoom cap of 4 bounds the scale factor checked in the
        // flash and zoom test.
        sc.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 1600, 1200));
        sc.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        sc.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        sc.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        sc.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* BLOB: JPEG */, new Size(1600, 1200))
                .addOutputSize(new Size(1600, 1200)).build());
        // The camera is registered after the tap but before the activity is built below, so the
        // screen finds it when it opens.
        Shadows.shadowOf(manager).addCamera("0", c);
    }

    /** Opens the camera2 screen that the camera button starts and waits for its preview session. */
    static NewApiAlrenoCameraActivity openCamera2(MainScreen screen) throws Exception {
        ShadowActivity.IntentForResult started = tapCamera(screen);
        assertEquals(NewApiAlrenoCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        addCamera2();
        SessionShadow.bursts = 0;
        NewApiAlrenoCameraActivity cam = Robolectric.buildActivity(NewApiAlrenoCameraActivity.class, started.intent).setup().get();
        // Robolectric has no GL surface: the texture becomes available when the test gives it one.
        TextureView texture = cam.findViewById(R.id.texture);
        // Texture name 0 gives a SurfaceTexture with no GL backing; the listener is then called by
        // hand with the view's size.
        texture.setSurfaceTexture(new SurfaceTexture(0));
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), texture.getWidth(), texture.getHeight());
        // previewReused marks this screen's first session configured; it also posted FlashModeTask ("off").
        assertTrue(AppRunner.idleUntil(() -> ReflectionHelpers.<Boolean>getField(cam, "previewReused"), 10000));
        // The extra 100 ms lets the posted FlashModeTask run, so the flash test starts from the
        // off icon.
        AppRunner.idle(100);
        return cam;
    }

    /**
     * What the sensor of a portrait phone sees of a page photo: the upright photo turned a quarter
     * to the left, w x h (landscape). The sheet then spans x 10..90 % and y 15..85 % of it.
     */
    static Bitmap sensorPage(int w, int h, String... text) throws Exception {
        // The photo is drawn h wide and w high, the portrait shape: for sensorPage(800, 600) that
        // is 600x800, with a 420x640 sheet.
        Bitmap page = BitmapFactory.decodeFile(AppRunner.pagePhoto(new File("target/i7_page.jpg"), h, w, text).getPath());
        android.graphics.Matrix quarter = new android.graphics.Matrix();
        quarter.setRotate(-90);
        return Bitmap.createBitmap(page, 0, 0, h, w, quarter, true);
    }

    /** A preview frame of the page in NV21: luma from the picture, neutral chroma. */
    static byte[] nv21Page(int w, int h) throws Exception {
        Bitmap b = sensorPage(w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int p = b.getPixel(x, y);
                // Weights 77 + 150 + 29 sum to 256, so the shift by 8 keeps luma in 0..255: white
                // gives 255 and the table grey of 40 gives 40.
                out[y * w + x] = (byte) ((Color.red(p) * 77 + Color.green(p) * 150 + Color.blue(p) * 29) >> 8);
            }
        // A 320x240 frame needs 115200 bytes: 76800 of luma, then 38400 of interleaved chroma set
        // to 128, which carries no colour.
        for (int i = w * h; i < out.length; i++) out[i] = (byte) 128;
        return out;
    }

    /** The JPEG the camera gives for a shot of the page. */
    static byte[] jpegPage(String text) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The shot is the 600x800 portrait photo turned to 800x600. Once upright, its sheet is 420
        // wide and 640 high, the size that assertSheetCutOut and the auto-correct test expect.
        sensorPage(800, 600, text).compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        return jpeg.toByteArray();
    }

    /** The camera2 YUV reader's frame, handed to the screen where PreviewImageListener passes its Y plane on. */
    static void previewFrame(NewApiAlrenoCameraActivity cam) throws Exception {
        // processPreviewImage is private and reached by name, so renaming it breaks these tests at
        // run time, not at compile time.
        ReflectionHelpers.callInstanceMethod(cam, "processPreviewImage", ClassParameter.from(byte[].class, nv21Page(320, 240)));
    }

    /** The JPEG reader's image, handed in where readCapturedImage passes its bytes on. */
    static void pictureTaken(NewApiAlrenoCameraActivity cam, byte[] jpeg) {
        ReflectionHelpers.callInstanceMethod(cam, "onPictureTaken", ClassParameter.from(byte[].class, jpeg));
    }

    /** Waits until the activity has started a screen of the given class. */
    static void assertStarts(android.app.Activity activity, Class<?> screen) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(screen.getName(), AppRunner.idleUntil(() -> {
            Intent next = shadow.peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
        }, 10000));
        // Pops the matched intent, so the next assertStarts on this activity waits for a new
        // start.
        shadow.getNextStartedActivity();
    }

    /** The corners lie on the sheet's edges as the portrait overlay shows it: x 15..85 %, y 10..90 %. */
    static void assertPageCorners(Vec2[] corners, View overlay) {
        // The tolerance is 5% of the overlay width on both axes: 54 px for a 1080 px wide overlay.
        float w = overlay.getWidth(), h = overlay.getHeight(), tolerance = 0.05f * w;
        float[][] expected = {{0.15f * w, 0.1f * h}, {0.85f * w, 0.1f * h}, {0.85f * w, 0.9f * h}, {0.15f * w, 0.9f * h}};
        // Corners match in any order; each expected point only needs one detected corner near it.
        for (float[] e : expected) {
            boolean found = false;
            for (Vec2 c : corners)
                found |= Math.abs(c.x - e[0]) < tolerance && Math.abs(c.y - e[1]) < tolerance;
            assertTrue(java.util.Arrays.toString(corners) + " lacks " + e[0] + "," + e[1], found);
        }
    }

    /** The page is the sheet cut out along the detected edges: 420x640 of the 600x800 shot. */
    static void assertSheetCutOut(String path) {
        BitmapFactory.Options page = new BitmapFactory.Options();
        page.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, page);
        // Only the bounds are decoded; a 420x640 cut-out passes within 11 px on each side.
        assertTrue(page.outWidth + "x" + page.outHeight, Math.abs(page.outWidth - 420) < 12 && Math.abs(page.outHeight - 640) < 12);
    }

    static long contourTime() {
        // Stays 0 until the overlay draws its first contour; tests compare it before and after a
        // frame to wait for a fresh detection.
        return NewApiAlrenoCameraActivity.contourView.lastContourTime;
    }

    @Test
    public void cameraButtonOpensCamera2OrTheSystemCameraWhosePhotoComesBack() throws Exception {
        MainScreen screen = AppRunner.start();
        ShadowActivity.IntentForResult started = tapCamera(screen);
        assertEquals(NewApiAlrenoCameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 3 marks the in-app camera screen.
        assertEquals(3, started.requestCode);

        // Settings: "standard camera by default" on.
        tap(MainScreen.galleryView.findViewById(R.id.mm_options_btn));
        AppRunner.idle(300);
        GalleryView.pdfSettingsView.findViewById(R.id.defaultCameraOptions).performClick();
        assertTrue(MainScreen.useDefaultCamera);
        started = tapCamera(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        // With the default-camera setting on, the button fires the system capture intent with
        // request code 15 and an output Uri.
        assertEquals(15, started.requestCode);
        android.net.Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo at EXTRA_OUTPUT itself, as the system camera would, before
        // delivering RESULT_OK.
        AppRunner.pagePhoto(new File(out.getPath()), 600, 800, "System camera");
        Shadows.shadowOf(screen).receiveResult(started.intent, android.app.Activity.RESULT_OK, new Intent());
        assertStarts(screen, CheckContourActivity.class);
        // MainScreen keeps the output path as the photo handed to the contour check.
        assertEquals(out.getPath(), MainScreen.selectedPhotoPath);
    }

    @Test
    public void camera2PreviewFrameOfAPageDrawsItsContour() throws Exception {
        MainScreen screen = AppRunner.start();
        NewApiAlrenoCameraActivity cam = openCamera2(screen);
        // The contour search on the whole frame (PageDetector) starts 1.5 s after the preview opens.
        AppRunner.idle(1600);
        previewFrame(cam);
        assertTrue(AppRunner.idleUntil(() -> contourTime() > 0 && cam.displayHelper.lastDetectionTime > 0, 10000));
        // The whole-frame search found the sheet in the 320x240 frame: x 10..90 %, y 15..85 %.
        float[][] sheet = {{32, 36}, {288, 36}, {288, 204}, {32, 204}};
        for (int i = 0; i < 4; i++)
            assertTrue(Math.abs(cam.displayHelper.corners[i].x - sheet[i][0]) < 3 && Math.abs(cam.displayHelper.corners[i].y - sheet[i][1]) < 3);
        AppRunner.saveScreen(cam.getWindow().getDecorView(), "i7_camera2_contour");
        // cornerPoints are in overlay coordinates, where the portrait view shows the sheet at x
        // 15..85% and y 10..90%.
        assertPageCorners(ReflectionHelpers.getField(cam, "cornerPoints"), NewApiAlrenoCameraActivity.contourView);
    }

    @Test
    public void camera2SingleShotGoesToTheContourCheck() throws Exception {
        MainScreen screen = AppRunner.start();
        NewApiAlrenoCameraActivity cam = openCamera2(screen);
        previewFrame(cam);
        assertTrue(AppRunner.idleUntil(() -> contourTime() > 0, 10000));
        tap(cam.findViewById(R.id.iv_capture_alreno_camera));
        // A tap in single mode sends exactly one burst, which SessionShadow completes at once.
        assertEquals(1, SessionShadow.bursts);
        pictureTaken(cam, jpegPage("Single shot"));
        assertStarts(cam, CheckContourActivity.class);
        // The shot is saved upright, and the contour check gets the overlay's corners.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(GalleryView.recentPagesPath + "000.jpg", bounds);
        // The 800x600 sensor JPEG is stored turned upright as 600x800.
        assertTrue(bounds.outWidth == 600 && bounds.outHeight == 800);
        assertPageCorners(CheckContourView.originalCorners, NewApiAlrenoCameraActivity.contourView);
    }

    @Test
    public void camera2ShotWithAutoCorrectGoesToFiltersAndWithAutoFilterToTheShareScreen() throws Exception {
        MainScreen screen = AppRunner.start();
        tap(MainScreen.galleryView.findViewById(R.id.mm_options_btn));
        AppRunner.idle(300);
        GalleryView.pdfSettingsView.findViewById(R.id.AutoCorrPerspOptions).performClick();
        NewApiAlrenoCameraActivity cam = openCamera2(screen);
        previewFrame(cam);
        assertTrue(AppRunner.idleUntil(() -> contourTime() > 0, 10000));
        tap(cam.findViewById(R.id.iv_capture_alreno_camera));
        pictureTaken(cam, jpegPage("Auto correct"));
        assertStarts(cam, com.alreno.photoscannerpdftrial.ForFilters.FilterActivity.class);
        // The shot was cut along the detected edges before the filter screen.
        assertTrue(Math.abs(Dimensions.mainBitmap.getWidth() - 420) < 12 && Math.abs(Dimensions.mainBitmap.getHeight() - 640) < 12);
        // The first camera screen is finished before the second one is built.
        cam.finish();

        GalleryView.pdfSettingsView.findViewById(R.id.AutoFilterOptions).performClick();
        // Item index 2 of the auto-filter dialog; with auto filter on, the shot skips the filter
        // screen.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        cam = openCamera2(screen);
        tap(cam.findViewById(R.id.iv_capture_alreno_camera));
        pictureTaken(cam, jpegPage("Auto filter"));
        assertStarts(cam, com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity.class);
    }

    @Test
    public void camera2BatchShotsBecomePagesOfTheOpenDocument() throws Exception {
        MainScreen screen = AppRunner.start();
        NewApiAlrenoCameraActivity cam = openCamera2(screen);
        // Batch mode on: each shot becomes a page of the open document, and the screen stays open
        // until the done button.
        cam.findViewById(R.id.iv_batch_mode).performClick();
        for (int shot = 1; shot <= 2; shot++) {
            previewFrame(cam);
            // Each shot waits for a contour newer than the last one, so the second shot has its
            // own detection.
            final long before = contourTime();
            assertTrue(AppRunner.idleUntil(() -> contourTime() > before, 10000));
            tap(cam.findViewById(R.id.iv_capture_alreno_camera));
            pictureTaken(cam, jpegPage("Batch page " + shot));
            final int pages = shot;
            // pageCount has to reach the shot number, 1 and then 2, within 20 s.
            assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == pages, 20000));
        }
        // The mode button shows the last page, cut out, as a thumbnail.
        AppRunner.idle(300);
        Bitmap thumb = ((android.graphics.drawable.BitmapDrawable) ((ImageView) cam.findViewById(R.id.iv_batch_mode)).getDrawable()).getBitmap();
        // Portrait and narrower than 75 px, as the cut-out sheet is taller than it is wide.
        assertTrue(thumb.getWidth() < thumb.getHeight() && thumb.getWidth() < 75);
        // The open-image button became "done": it leaves to the gallery.
        tap(cam.findViewById(R.id.iv_open_image_from_folder));
        assertTrue(cam.isFinishing());
        for (int i = 0; i < 2; i++) {
            // Pages are numbered from 000. Each has the cut page, a th-prefixed thumbnail beside
            // it and a copy under savePagesPath.
            String name = String.format("%03d.jpg", i);
            assertSheetCutOut(GalleryView.documentPath + name);
            assertTrue(new File(GalleryView.documentPath + "th" + name).isFile());
            assertTrue(new File(GalleryView.savePagesPath + name).isFile());
        }
        // The camera screen's result reaches MainScreen as RESULT_CANCELED; the gallery still
        // shows both pages and hides the hello screen.
        Shadows.shadowOf(screen).receiveResult(new Intent(screen, NewApiAlrenoCameraActivity.class), android.app.Activity.RESULT_CANCELED, null);
        AppRunner.idle(500);
        assertEquals(2, GalleryView.pageAdapter.getCount());
        assertEquals(View.INVISIBLE, GalleryView.helloScreenView.getVisibility());
        AppRunner.saveScreen(screen.getWindow().getDecorView(), "i7_batch_gallery");
    }

    @Test
    public void camera2FlashZoomFocusMenuAndDefaultCameraDialog() throws Exception {
        MainScreen screen = AppRunner.start();
        NewApiAlrenoCameraActivity cam = openCamera2(screen);
        // The static preview builder is read to check the camera2 settings that each control sets.
        CaptureRequest.Builder preview = ReflectionHelpers.getStaticField(NewApiAlrenoCameraActivity.class, "previewRequestBuilder");
        ImageView flash = cam.findViewById(R.id.iv_flash);
        View flashButton = cam.findViewById(R.id.iv_flash_bcg);
        // The flash cycles off, auto, torch, off: three clicks return to the start.
        assertEquals(R.drawable.ic_flash_off, Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId());
        flashButton.performClick();
        assertEquals(R.drawable.ic_flash_auto, Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals((Integer) CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, preview.get(CaptureRequest.CONTROL_AE_MODE));
        flashButton.performClick();
        assertEquals(R.drawable.ic_flash_torch, Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId());
        assertEquals((Integer) CaptureRequest.FLASH_MODE_TORCH, preview.get(CaptureRequest.FLASH_MODE));
        flashButton.performClick();
        assertEquals(R.drawable.ic_flash_off, Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId());

        // Pinch out: the preview's crop region shrinks (zoom in).
        ContourView overlay = cam.findViewById(R.id.contourView);
        // The span between the fingers grows from 80 px to 200 px around the centre.
        pinch(overlay, 40, 100);
        float zoom = ReflectionHelpers.getField(overlay, "scaleFactor");
        // The scale has to rise above 1 and stay within the 4x digital zoom that addCamera2
        // reports.
        assertTrue(zoom > 1f && zoom <= 4f);
        Rect crop = preview.get(CaptureRequest.SCALER_CROP_REGION);
        // A crop narrower than the 1600x1200 active array means the preview zoomed in.
        assertTrue(crop.toString(), crop.width() < 1600 && crop.height() < 1200);

        // Tap to focus: one AF region around the tap, auto focus triggered.
        tap(overlay);
        assertNotNull(preview.get(CaptureRequest.CONTROL_AF_REGIONS));
        assertEquals((Integer) CaptureRequest.CONTROL_AF_MODE_AUTO, preview.get(CaptureRequest.CONTROL_AF_MODE));

        // Menu: this camera only toasts, the old camera opens instead, the standard camera asks whether to become the default.
        cam.findViewById(R.id.change_camera_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.alreno_camera_new_api, 0);
        // Choosing the camera that is already open only shows a toast.
        assertEquals(cam.getString(R.string.messageAlreadyUsing), ShadowToast.getTextOfLatestToast());
        menu.getMenu().performIdentifierAction(R.id.alreno_camera_old_api, 0);
        ShadowActivity.IntentForResult other = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraAlrenoActivity.class.getName(), other.intent.getComponent().getClassName());
        // Switching to the old camera starts it from MainScreen with request code 15 and turns
        // useNewApiCamera off.
        assertEquals(15, other.requestCode);
        assertFalse(MainScreen.useNewApiCamera);
        menu.getMenu().performIdentifierAction(R.id.standart_camera, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Yes makes the system camera the default; the camera screen finishes and MainScreen fires
        // the capture intent with request code 3.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRunner.idleUntil(cam::isFinishing, 5000));
        assertTrue(MainScreen.useDefaultCamera);
        ShadowActivity.IntentForResult system = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.intent.getAction());
        assertEquals(3, system.requestCode);
    }

    /** Two fingers spreading from the given half-distance to the wider one across the view's centre. */
    static void pinch(View v, float from, float to) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down left of centre, at the starting half-distance.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - from, cy, 0));
        for (int step = 0; step <= 4; step++) {
            // For a pinch from 40 to 100, d goes 40, 55, 70, 85, 100: 15 px per step.
            float d = from + (to - from) * step / 4f;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = i == 0 ? cx - d : cx + d;
                coords[i].y = cy;
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            // Step 0 puts the second finger down as pointer index 1; steps 1 to 4 move both
            // fingers apart.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step + 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
            if (step == 4)
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * step + 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, cx - to, cy, 0));
    }

    /** In landscape the camera button picks the old camera: opens that screen with its preview running. */
    static CameraAlrenoActivity openOldCamera(MainScreen screen) throws Exception {
        ShadowActivity.IntentForResult started = tapCamera(screen);
        assertEquals(CameraAlrenoActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera mounted at 90 degrees, as on a portrait phone.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // The camera screen asks for portrait, which a device turns to.
        RuntimeEnvironment.setQualifiers("port");
        CameraAlrenoActivity cam = Robolectric.buildActivity(CameraAlrenoActivity.class, started.intent).setup().get();
        TextureView texture = cam.findViewById(R.id.texture);
        // The activity's onSurfaceTextureAvailable is called directly with a SurfaceTexture on
        // texture name 0.
        cam.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
        // Returns only once the shadow camera reports a running preview, which the preview
        // callback in oldPreviewFrame relies on.
        assertTrue(AppRunner.idleUntil(() -> Shadows.shadowOf(CameraAlrenoActivity.camera).isPreviewing(), 10000));
        return cam;
    }

    /** An NV21 frame of the page through the old camera's preview callback. */
    static void oldPreviewFrame() throws Exception {
        // The frame takes the camera's current preview size, so the NV21 buffer matches the
        // callback's frame.
        android.hardware.Camera.Size size = CameraAlrenoActivity.cameraParameters.getPreviewSize();
        Shadows.shadowOf(CameraAlrenoActivity.camera).invokePreviewCallback(nv21Page(size.width, size.height));
    }

    @Test
    @Config(qualifiers = "land")
    public void oldCameraChosenInLandscapeDetectsThePageAndShootsIt() throws Exception {
        CameraAlrenoActivity cam = openOldCamera(AppRunner.start());
        oldPreviewFrame();
        assertTrue(AppRunner.idleUntil(() -> CameraAlrenoActivity.contourView.lastContourTime > 0, 10000));
        AppRunner.saveScreen(cam.getWindow().getDecorView(), "i7_old_contour");
        assertPageCorners(ReflectionHelpers.getField(cam, "contourPoints"), CameraAlrenoActivity.contourView);

        // Cleared so that the tap below has to install a fresh callback.
        OldCameraShadow.jpegCallback = null;
        tap(cam.findViewById(R.id.iv_capture_alreno_camera));
        // jpegPage's 800x600 shot goes through the callback kept by takePicture.
        OldCameraShadow.jpegCallback.onPictureTaken(jpegPage("Old camera"), CameraAlrenoActivity.camera);
        assertStarts(cam, CheckContourActivity.class);
        // The contour check starts from the corners that the old camera's overlay showed.
        assertPageCorners(CheckContourView.originalCorners, CameraAlrenoActivity.contourView);
    }

    @Test
    @Config(qualifiers = "land")
    public void oldCameraInBatchModeFromSettingsSavesAPageAndTheModeButtonLeaves() throws Exception {
        MainScreen screen = AppRunner.start();
        // Settings (from the hello screen's menu): batch mode on, so the camera opens in batch mode.
        tap(GalleryView.helloScreenView.findViewById(R.id.optionsMainActivity));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.popup_helloscreen_settings, 0);
        AppRunner.idle(300);
        // Turns cameraBatchMode on, so the camera opens with the batch-on icon.
        GalleryView.pdfSettingsView.findViewById(R.id.cameraBatchMode).performClick();
        CameraAlrenoActivity cam = openOldCamera(screen);
        assertEquals(R.drawable.ic_capture_batch_on, Shadows.shadowOf(((ImageView) cam.findViewById(R.id.iv_batch_mode)).getDrawable()).getCreatedFromResId());
        oldPreviewFrame();
        assertTrue(AppRunner.idleUntil(() -> CameraAlrenoActivity.contourView.lastContourTime > 0, 10000));
        // A shot whose data can't be decoded adds no page; the next shot takes its number.
        tap(cam.findViewById(R.id.iv_capture_alreno_camera));
        // Three bytes decode to nothing, so after 1 s there is still no page.
        OldCameraShadow.jpegCallback.onPictureTaken(new byte[]{1, 2, 3}, CameraAlrenoActivity.camera);
        AppRunner.idle(1000);
        assertEquals(0, GalleryView.pageCount);
        tap(cam.findViewById(R.id.iv_capture_alreno_camera));
        OldCameraShadow.jpegCallback.onPictureTaken(jpegPage("Old batch"), CameraAlrenoActivity.camera);
        // The next shot becomes page 000, the number the failed shot did not take.
        assertTrue(AppRunner.idleUntil(() -> GalleryView.pageCount == 1, 20000));
        assertSheetCutOut(GalleryView.documentPath + "000.jpg");
        assertTrue(new File(GalleryView.documentPath + "th000.jpg").isFile());
        assertTrue(new File(GalleryView.savePagesPath + "000.jpg").isFile());
        // The preview keeps running after a batch page, ready for the next shot.
        assertTrue(Shadows.shadowOf(CameraAlrenoActivity.camera).isPreviewing());
        // In batch mode, the mode button itself ends the screen.
        cam.findViewById(R.id.iv_batch_mode).performClick();
        assertTrue(cam.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void oldCameraFlashZoomFocusAndTheStandardCameraDialog() throws Exception {
        CameraAlrenoActivity cam = openOldCamera(AppRunner.start());
        ImageView flash = cam.findViewById(R.id.iv_flash);
        assertEquals("off", CameraAlrenoActivity.cameraParameters.getFlashMode());
        cam.findViewById(R.id.iv_flash_bcg).performClick();
        // The mode is read back from the camera, so the click wrote it to the camera.
        assertEquals("auto", CameraAlrenoActivity.camera.getParameters().getFlashMode());
        assertEquals(R.drawable.ic_flash_auto, Shadows.shadowOf(flash.getDrawable()).getCreatedFromResId());
        cam.findViewById(R.id.iv_flash_bcg).performClick();   // "on" has no icon: skipped
        assertEquals("off", CameraAlrenoActivity.camera.getParameters().getFlashMode());

        ContourView overlay = cam.findViewById(R.id.contourView);
        pinch(overlay, 40, 100);
        // Pinching raised the zoom from 0, within the max-zoom of 10 that OldCameraShadow sets.
        assertTrue(CameraAlrenoActivity.camera.getParameters().getZoom() > 0);
        tap(overlay);
        // The tap sets a single focus area and asks for auto focus.
        assertEquals(1, CameraAlrenoActivity.camera.getParameters().getFocusAreas().size());
        ShadowCamera camera = Shadows.shadowOf(CameraAlrenoActivity.camera);
        assertTrue(camera.hasRequestedAutoFocus());
        camera.invokeAutoFocusCallback(true, CameraAlrenoActivity.camera);
        // A successful focus paints the focus rectangle green.
        assertEquals(Color.GREEN, ((android.graphics.Paint) ReflectionHelpers.getField(overlay, "focusRectPaint")).getColor());

        cam.findViewById(R.id.change_camera_layout).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.standart_camera, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // No keeps the setting off. This shot still goes to the system camera with request code 3,
        // started from MainScreen.currentActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRunner.idleUntil(cam::isFinishing, 5000));
        assertFalse(MainScreen.useDefaultCamera);
        ShadowActivity.IntentForResult system = Shadows.shadowOf(MainScreen.currentActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.intent.getAction());
        assertEquals(3, system.requestCode);
    }
}
