/*
 * Runs a Camera2 document-capture screen: it opens the first camera that is not front-facing,
 * shows its preview in a TextureView and also feeds every preview frame to a small 320x240 YUV
 * ImageReader, while a second ImageReader receives full-size JPEG stills. onResume starts a
 * background HandlerThread and opens the camera at once or once the texture becomes available;
 * onPause closes the camera and then stops that thread. Most camera state is held in static fields
 * (session, request builder, handler, characteristics, instance) so that the static focus, zoom
 * and capture helpers and the separate listener classes can reach it. A still is taken by copying
 * the detected corners, stopping the repeating preview and sending a two-request burst; the
 * resulting JPEG bytes go through onPictureTaken, which either saves and resumes preview in batch
 * mode or stops preview and hands the image on for processing.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import boofcv.abst.feature.detect.line.DetectLineHoughFoot;
import boofcv.factory.feature.detect.line.ConfigHoughFoot;
import boofcv.factory.feature.detect.line.FactoryDetectLineAlgs;
import boofcv.struct.image.ImageSInt16;
import boofcv.struct.image.ImageUInt8;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.AutoFitTextureView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CircleImageView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.ContourQuad;
import com.alreno.photoscannerpdftrial.AlrenoCamera.FrameBuffers;
import com.alreno.photoscannerpdftrial.AlrenoCamera.LinePointsRefiner;
import com.alreno.photoscannerpdftrial.AlrenoCamera.PolygonDetector;
import com.alreno.photoscannerpdftrial.AlrenoCamera.RectangleDetector;
import com.alreno.photoscannerpdftrial.ForDimensions.PageDetector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressLint("NewApi")
public class NewApiAlrenoCameraActivity extends Activity
{
    /**
     * Log tag taken from the class name; most logging in this class uses a fixed "TEST" tag
     * instead.
     */
    static final String TAG = NewApiAlrenoCameraActivity.class.getName();

    private AutoFitTextureView textureView;
    static public ContourView contourView;
    private String cameraId;
    static CameraDevice cameraDevice;
    static CameraCaptureSession captureSession;
    static CaptureRequest.Builder previewRequestBuilder;
    /**
     * Set to FINISH_PREVIEW_IMAGE_PROCESSING each time a camera is selected; it is volatile
     * because it is read and written from more than one thread.
     */
    volatile static CaptureState processingState;
    static volatile boolean previewPaused;
    /**
     * Records when setFocusArea last ran, whether or not the device supported focus regions.
     */
    static long lastFocusTimeMillis;
    static public NewApiAlrenoCameraActivity instance;
    /**
     * Chosen by chooseOptimalSize in sensor orientation (width usually the larger side), which is
     * why callers swap width and height when sizing portrait views.
     */
    public static Size previewSize;

    /**
     * While false, selectCamera redoes output sizes, zoom and layout, and
     * createCameraPreviewSession resizes the texture buffer; when true, all of that is skipped and
     * the earlier values are kept.
     */
    boolean previewReused;
    private HandlerThread backgroundThread;
    public static Handler backgroundHandler;
    public static boolean contourDetected = false;
    public static CaptureRequest previewRequest;

    ContourQuad contourFinder;
    public static DetectLineHoughFoot lineDetector;
    private CircleImageView flashBackground;
    /**
     * Number of requests in the last still-capture burst; captureStillPicture2 sets it to 2 (the
     * still plus one preview request).
     */
    static int burstCount;
    static ImageView flashButton;
    /**
     * Stays null until toggleFlash first runs, so applyFlashMode sees null until then.
     */
    static String flashMode = null;

    /**
     * Set to 5 when lockFocus starts a one-shot AF scan and back to 0 when unlockFocus2 returns to
     * continuous AF.
     */
    static int INITIAL_AF_STATE=0;
    boolean pictureInProgress;
    ImageView captureButton, batchModeButton;
    public static volatile boolean paused;
    public static long resumeTimeMillis;

    /**
     * Maps display rotation to the JPEG_ORIENTATION degrees written into each still request;
     * filled in the static block at the end of the class.
     */
    private static final SparseIntArray orientationMap = new SparseIntArray();

    ImageView openImageButton;
    private ImageReader yuvImageReader;
    /**
     * Static because the static captureStillPicture2 must target its surface.
     */
    private static ImageReader jpegImageReader;

    /**
     * Copied from contourView's measured size in selectCamera and used to build the default
     * full-frame corner quad.
     */
    public volatile int previewWidth;
    public volatile int previewHeight;
    public static boolean ready=true;

    public static ProgressDialog progressDialog;

    RelativeLayout changeCameraLayout;
    boolean flashAvailable,  batchFlag;
    /**
     * Position of flashMode inside flashModes; advanced with wrap-around by toggleFlash.
     */
    int flashIndex;

    public static Point displaySize = new Point();

    public static boolean batchModeEnabled;

    static boolean batchModeActive, cameraReady;
    public static int captureCount;


    /**
     * Largest JPEG output size according to AreaComparator; it sizes the still ImageReader.
     */
    Size pictureSize;
    /**
     * Single callback shared by the repeating preview request and the focus trigger captures.
     */
    static final CameraCaptureSession.CaptureCallback captureCallback = new AutoFocusCallback();

    public static CameraCharacteristics cameraCharacteristics;
    FrameBuffers contourTracker = new FrameBuffers();

    public PolygonDetector displayHelper = new PolygonDetector();

    LinePointsRefiner frameProcessor = new LinePointsRefiner();
    List pendingItems = new ArrayList();
    RectangleDetector captureState = new RectangleDetector();
    public static Object lock = new Object();
    List items;
    /**
     * Current corner quad in contourView coordinates; selectCamera fills it with the four view
     * corners as a default.
     */
    Vec2 cornerPoints[] = new Vec2[4];
    /**
     * Filled by configureOutputs with "off", "single" and "torch" when the device has a flash
     * unit; toggleFlash cycles through it.
     */
    private List flashModes = new ArrayList();

    private CameraImageUtils imageSaver = new CameraImageUtils();
    /**
     * One-permit lock that keeps openCamera and closeCamera from running at the same time.
     */
    Semaphore cameraLock = new Semaphore(1);
    private final TextureView.SurfaceTextureListener textureListener = new PreviewSurfaceListener(this);

    private final ImageReader.OnImageAvailableListener yuvListener = new CaptureImageListener(this);

    /**
     * Crop rectangle applied to the preview and stills; selectCamera resets it to the full active
     * array and setZoom shrinks it.
     */
    public static Rect cropRegion = new Rect();

    private final ImageReader.OnImageAvailableListener jpegListener = new PreviewImageListener(this);

    private final CameraDevice.StateCallback deviceStateCallback = new CameraStateCallback(this);

    /**
     * Snapshot of cornerPoints taken when a capture starts, so later contour updates do not change
     * the quad used for that photo.
     */
    Vec2 savedCornerPoints[] = new Vec2[4];

    /**
     * Crops the centre of the sensor active array by zoomFactor and restarts the repeating preview
     * with the crop. For a 4000x3000 array and factor 2: cx=2000, cy=1500, x1=1000, y1=750, giving
     * the rect (1000,750,3000,2250). The rectangle is measured from 0,0 of the array size, and a
     * live captureSession and previewRequestBuilder are required.
     */
    public static void setZoom(float zoomFactor){
        Rect zoomRect = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        float cx = zoomRect.width()/zoomFactor;
        float cy = zoomRect.height()/zoomFactor;
        float x1 = (zoomRect.width()-cx)*0.5f;
        float y1 = (zoomRect.height()-cy)*0.5f;
        cropRegion.set((int) x1, (int) y1, (int) (cx+x1), (int) (cy+y1));

        previewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

        // The rebuilt request is kept in previewRequest so other code restarting the preview uses
        // the zoomed crop.
        previewRequest=previewRequestBuilder.build();
        try {captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);}
        catch (CameraAccessException e) {e.printStackTrace();}
    }



    /**
     * Resets the static state left over from any earlier instance, builds the full-screen layout
     * and wires the button listeners; the camera itself is not opened until onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TEST", "Start OnCreate in New Camera");
        MainScreen.logFlurryEvent("New Camera start");

        // Static methods such as postFocusNotice and captureStillPicture2 reach the activity
        // through this reference.
        instance = this;
        pictureInProgress = false;
        batchModeEnabled = false;
        batchModeActive = false;
        cameraReady = false;
        captureCount = 0;


        batchFlag = true;


        displayHelper.done = true;

        previewReused = false;
        paused = false;

        // Window flags and requestWindowFeature are applied before setContentView, which
        // requestWindowFeature requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(displaySize);

        setContentView(R.layout.fragment_alreno_camera);

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(this.getString(R.string.progressDialogLoading));

        textureView = (AutoFitTextureView) findViewById(R.id.texture);

        contourView = (ContourView)findViewById(R.id.contourView);
        captureButton = (ImageView) findViewById(R.id.iv_capture_alreno_camera);
        flashButton = (ImageView) findViewById(R.id.iv_flash);
        flashBackground = (CircleImageView) findViewById(R.id.iv_flash_bcg);
        batchModeButton = (ImageView) findViewById(R.id.iv_batch_mode);


        openImageButton = (ImageView) findViewById(R.id.iv_open_image_from_folder);

        changeCameraLayout = (RelativeLayout) findViewById(R.id.change_camera_layout);

        // Batch mode starts enabled when MainScreen reports batchMode 1, and its button shows the
        // "on" drawable.
        if (MainScreen.batchMode == 1) {
            batchModeActive = true;
            batchModeEnabled = true;
            batchModeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_capture_batch_on));
        }

        changeCameraLayout.setOnClickListener(new CameraMenuClickListener(this));
        openImageButton.setOnTouchListener(new ExitTouchListener(this));
        flashBackground.setOnClickListener(new CaptureClickListener(this));
        captureButton.setOnTouchListener(new CaptureTouchListener(this));
        batchModeButton.setOnClickListener(new ModeToggleListener(this));

        // Frame buffers and the line detector are prepared once per activity creation, before any
        // preview frame can arrive.
        contourTracker.allocate();
        initLineDetector();


        Log.e("TEST", "End OnCreate in New Camera");
    }


    /**
     * The background thread is started before the camera is opened, because the camera, the
     * session callbacks and both ImageReaders post their work to backgroundHandler. If the texture
     * is not yet available, PreviewSurfaceListener receives it later.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        previewPaused = false;
        resumeTimeMillis = System.currentTimeMillis();
        contourView.resetFocusRect();

        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(textureListener);
        }
    }




    /**
     * Cancels any AF scan with a one-off capture, switches back to continuous-picture AF with auto
     * exposure, then restarts the repeating preview with the trigger set to IDLE so the cancel is
     * not resent on every frame.
     */
    private static void unlockFocus2()
    {
        Log.e("TEST", "in unlockFocus()");
        try {
    			// Reset the auto-focus trigger
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            setContinuousPictureMode();
            captureSession.capture(previewRequestBuilder.build(), captureCallback,
                    backgroundHandler);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            INITIAL_AF_STATE=0;
            previewRequest=previewRequestBuilder.build();
            captureSession.setRepeatingRequest(previewRequest, captureCallback,
                    backgroundHandler);
        }
        catch (CameraAccessException e) {e.printStackTrace();}
    }
    /**
     * Also sets AE mode to plain ON, which replaces the auto-flash AE mode that toggleFlash sets
     * for "single".
     */
    static void setContinuousPictureMode() {
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        previewRequestBuilder.set(
                CaptureRequest.CONTROL_AE_MODE,
                CaptureRequest.CONTROL_AE_MODE_ON);
    }
    /**
     * paused is raised first; the camera is closed while the background thread is still running,
     * and only then is the thread stopped.
     */
    @Override
    public void onPause() {
        Log.e(TAG, "onPause");
        paused = true;
        closeCamera();
        stopBackgroundThread();
        super.onPause();

    }


    /**
     * Asks the system camera app to write its photo to recentPagesPath + "000.jpg" ("%03d" of 0).
     * The intent is started from GalleryView.hostActivity with request code 3, so that activity,
     * not this one, receives the result.
     */
    final void launchSystemCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String filename = GalleryView.recentPagesPath + String.format("%03d.jpg", 0);
        Uri fileUri = Uri.fromFile(new File(filename));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        GalleryView.hostActivity.startActivityForResult(intent, 3);
    }

    /**
     * Picks a preview size from the camera's choices, with ratio = height / width of the view.
     * When the view is taller than 4:3, 1600x1200 and then 1280x960 are preferred if listed.
     * Otherwise the largest-area option whose width/height is below the ratio wins, and if none is
     * below it, the option with the height closest to the requested height is used. Returns null
     * when choices is null.
     */
    private Size chooseOptimalSize(Size[] choices, int width, int height) {
        Size result = null;
        if (choices != null) {
            List selectedSize = new ArrayList();

            for (Size option : choices)
                selectedSize.add(option);

            float ratio = 1.0f * (float) height / (float) width;

            // Example: a 1080x1920 view gives ratio 1.78 > 1.33, so 1600x1200 is returned at once
            // if the camera lists it.
            if (4.0f / 3.0f < ratio) {
            	if (selectedSize.contains(new Size(1600, 1200)))
            	    return new Size(1600, 1200);
            	else if (selectedSize.contains(new Size(1280, 960)))
            		return new Size(1280, 960);
            }

            float maxSquare = 0;

            for (Object aSelectedSize : selectedSize) {
                Size option = (Size) aSelectedSize;
                double optionRatio = ((double) option.getWidth() / (double) option.getHeight());
                // Example for ratio 1.78: 1920x1080 (1.78) is not below it and is skipped, while
                // 1440x1080 (1.33) qualifies with area 1555200 and is kept unless a larger
                // qualifying option exists.
                if (optionRatio < ratio) {
                    float square = option.getWidth() * option.getHeight();
                    if (maxSquare < square) {
                        maxSquare = square;
                        result = option;
                    }
                }

            }

            // Reached for wide views, e.g. 1920x1080 gives ratio 0.56, which usually no landscape
            // sensor size is below.
            if (null == result) {
                double minDif = Double.MAX_VALUE;
                for (Object aSelectedSize : selectedSize) {
                    Size size = (Size) aSelectedSize;
                        if (Math.abs(size.getHeight() - height) < minDif) {
                            result = size;
                            minDif = Math.abs(size.getHeight() - height);
                        }
                }
            }

        }

        return result;
    }
    /**
     * Builds the shared static Hough-foot line detector for 8-bit grey images with 16-bit signed
     * gradients.
     */
    public static void initLineDetector(){
    	ConfigHoughFoot config = new ConfigHoughFoot(30, 6, 16,25, 13);
    	lineDetector = FactoryDetectLineAlgs.houghFoot(config , ImageUInt8.class, ImageSInt16.class);
    }

    /**
     * Decides flash availability and the output sizes: the JPEG still size, the preview size, and
     * the 320x240 size given to PageDetector, which matches the YUV preview reader created in
     * selectCamera.
     */
    private void configureOutputs(int width, int height) {

        // FLASH_INFO_AVAILABLE is a Boolean unboxed here.
        flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        if(flashAvailable) {
            flashModes.add("off");
            flashModes.add("single");
            flashModes.add("torch");

            if(flashModes.size() < 2) {
                flashButton.setVisibility(View.INVISIBLE);
                flashBackground.setVisibility(View.INVISIBLE);
            }
        }else {
            flashButton.setVisibility(View.INVISIBLE);
            flashBackground.setVisibility(View.INVISIBLE);
        }

        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);


        pictureSize = Collections.max(
                Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)),
                new AreaComparator());

        Log.e("TEST", "Picture size = " + String.valueOf(pictureSize.getWidth()) + " X " + String.valueOf(pictureSize.getHeight()));

        // The view size passed in comes from openCamera, so preview choice depends on the
        // TextureView's current size.
        previewSize = chooseOptimalSize( map.getOutputSizes(SurfaceTexture.class), width, height);
        PageDetector.setImageSize(320, 240);
    }

    /**
     * Shows a cancelable yes/not-now dialog whose button actions live in PdfSettingsExitListener
     * and DialogCancelListener.
     */
    final void showCameraSettingsDialog(Context context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getResources().getString(R.string.titleChangeDefaultCameraSettings));
        builder.setMessage(getResources().getString(R.string.messageSetStandartCameraToDefault));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.Yes), new PdfSettingsExitListener(this));
        builder.setNegativeButton(getResources().getString(R.string.plusNotNow), new DialogCancelListener(this));

        builder.create().show();
    }
    /**
     * Applies a tap-to-focus rectangle. Without AF region support it only posts a 1500 ms notice
     * and returns, leaving focus unchanged. Otherwise it posts a 2000 ms notice, sets the AF
     * region, also sets the AE region when the device supports one, and starts a one-shot scan
     * with lockFocus.
     */
    public static void setFocusArea(Rect rect){

        int maxRegionsAFcount = cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        Log.e("TEST", "countMaxRegions_AF = " + String.valueOf(maxRegionsAFcount));
        Log.e("TEST", "Rect focus size");
        Log.e("TEST", "left :" + String.valueOf(rect.left));
        Log.e("TEST", "top :" + String.valueOf(rect.top));
        Log.e("TEST", "right :" + String.valueOf(rect.right));
        Log.e("TEST", "bottom :" + String.valueOf(rect.bottom));
        lastFocusTimeMillis = System.currentTimeMillis();

        if(maxRegionsAFcount < 1){
            postFocusNotice(1500);
            return;
        }
        postFocusNotice(2000);
        // 1000 is the highest MeteringRectangle weight, so this single area dominates metering.
        MeteringRectangle[] focusArea = new MeteringRectangle[]{new MeteringRectangle(rect, 1000)};
        previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, focusArea);
        if(1 > cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE)) {
            lockFocus();
            return;
        }
        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, focusArea);

        lockFocus();
    }



    /**
     * DelayedRunnable is queued on the UI thread through the static instance, so the activity must
     * have been created.
     */
    private static void postFocusNotice(long timeOff){
        instance.runOnUiThread(new DelayedRunnable(timeOff));
    }

    static void postCaptureNotice(long timeOff){
        instance.runOnUiThread(new AfResumeScheduler(timeOff));
    }
    /**
     * Chooses the first camera id whose lens is not front-facing (a missing LENS_FACING value is
     * accepted) and prepares sizes, readers and layout for it. The static cameraCharacteristics is
     * overwritten for every id examined, so after the loop it describes the chosen camera. If only
     * front cameras exist, cameraId stays unset.
     */
    private void selectCamera(int width, int height)
    {
        processingState = CaptureState.FINISH_PREVIEW_IMAGE_PROCESSING;
        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);

        try {
            String[] cameraIDList = manager.getCameraIdList();

            for (String cameraId : cameraIDList) {

                cameraCharacteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT)
                    continue;
                Integer hwLevel = cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                Log.e("TEST", "HARDWARE_LEVEL : Legacy " + String.valueOf(hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) +
                        " Limited " + String.valueOf(hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) +
                        " Full " + String.valueOf(hwLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL));

                // Resets zoom to the full active array every time a camera is selected.
                cropRegion = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

                if(!previewReused) {
                    // configureOutputs must run before the JPEG reader is created below, because
                    // it sets pictureSize.
                    configureOutputs(width, height);
                    contourView.initZoom();
                }

                // Small YUV reader, holding at most 2 images, that receives every preview frame;
                // its frames go to the listener stored in jpegListener (PreviewImageListener).
                yuvImageReader = ImageReader.newInstance(320, 240,
                        ImageFormat.YUV_420_888, 2);
                yuvImageReader.setOnImageAvailableListener(this.jpegListener, backgroundHandler);

                // Full-size JPEG reader for stills, also holding at most 2 images; its images go
                // to the listener stored in yuvListener (CaptureImageListener).
                jpegImageReader = ImageReader.newInstance(pictureSize.getWidth(),
                        pictureSize.getHeight(), ImageFormat.JPEG, 2);
                jpegImageReader.setOnImageAvailableListener(yuvListener, backgroundHandler);


                if(!previewReused) {
                    // Width and height are swapped because previewSize is in sensor orientation
                    // while the views are shown in portrait.
                    textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                    contourView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());

                    LinearLayout rootLayout = (LinearLayout) findViewById(R.id.camera_screen_layout);
                    LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.camera_btns_layout);

                    // frameH is the on-screen preview height: e.g. a 1600x1200 preview in a
                    // 1080-wide view gives ratio 1.333 and frameH 1440. If the controls fit below
                    // that, they are laid out below contourView with height 0.
                    float ratio = (float) previewSize.getWidth() / previewSize.getHeight();
                    int frameH = (int) (ratio * textureView.getWidth());

                    if (controlsLayout.getHeight() + frameH < rootLayout.getHeight()) {
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) controlsLayout.getLayoutParams();
                        p.height = 0;
                        p.addRule(RelativeLayout.BELOW, R.id.contourView);
                        controlsLayout.setLayoutParams(p);
                    }

                    Log.e(TAG, "WIDTH preview: "+previewSize.getWidth()+" HEIGHT preview: "+previewSize.getHeight());

                    previewWidth = contourView.getWidth();
                    previewHeight = contourView.getHeight();

                    // Default quad covering the whole contour view, ordered top-left, top-right,
                    // bottom-right, bottom-left.
                    cornerPoints[0] = new Vec2(0, 0);
                    cornerPoints[1] = new Vec2(previewWidth, 0);
                    cornerPoints[2] = new Vec2(previewWidth, previewHeight);
                    cornerPoints[3] = new Vec2(0, previewHeight);

                    contourTracker.setSourceSize(previewSize.getWidth(), previewSize.getHeight());
                }
                this.cameraId = cameraId;

                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the chosen flash mode into a capture request, but only while the flash button is
     * visible, that is, when a flash unit was found. "single" uses auto-flash AE, while "off" and
     * "torch" set FLASH_MODE directly. While flashMode is still null, contentEquals throws, the
     * exception is caught, and nothing is set.
     */
    private static void applyFlashMode(CaptureRequest.Builder builder) {
        if(flashButton.getVisibility() != View.INVISIBLE) {
            try {
                if ("single".contentEquals(flashMode)) {
                        builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                } else if ("off".contentEquals(flashMode))
                        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);

                else if ("torch".contentEquals(flashMode))
                        builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fits the preview buffer to the TextureView for the current display rotation. For 90 and 270
     * degrees it maps the view onto the swapped buffer rect, scales up to fill, and rotates by
     * 90*(rotation-2), giving -90 for rotation 1 and 90 for rotation 3. Rotation 2 is turned 180
     * degrees and rotation 0 is left as identity.
     */
    final void configureTransform(int width, int height)
    {
        if ((null == this.textureView) || (null == previewSize) || (null == this))
            return;
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0.0F, 0.0F, width, height);
        RectF bufferRect = new RectF(0.0F, 0.0F, previewSize.getHeight(), previewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        if ((1 == rotation) || (3 == rotation)) {

            bufferRect.offset(centerX - bufferRect.centerX(), centerY -
                    bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) height / (float) previewSize.getHeight(),
                    (float) width / (float) previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (2 == rotation) {
            matrix.postRotate(180.0F, centerX, centerY);
        }
        this.textureView.setTransform(matrix);
    }
    /**
     * Copies the newest image's first plane, which for JPEG holds the whole compressed file, and
     * passes the bytes to onPictureTaken. A null image is skipped through the caught exception.
     * The image is closed afterwards so the 2-image reader can keep delivering.
     */
    final void readCapturedImage(ImageReader reader){
        Image image = reader.acquireLatestImage();
        try {
            if (image == null)
                throw new NullPointerException("cannot be null");
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            onPictureTaken(bytes);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (image != null)
            image.close();
    }
    /**
     * Builds a still request on the JPEG reader with continuous-picture AF, the current flash
     * mode, the current zoom crop and a JPEG orientation taken from the display rotation. It stops
     * the repeating preview and submits the still together with one preview request as a burst.
     * Returns quietly if no camera is open.
     */
    private static void captureStillPicture2()
    {
        Log.e("TEST", "in captureStillPicture()");
        try {
            if (null == NewApiAlrenoCameraActivity.cameraDevice) {
                return;
            }
            final CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(jpegImageReader.getSurface());

            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            applyFlashMode(captureBuilder);


            captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);

            int rotation = instance.getWindowManager().getDefaultDisplay().getRotation();
            Log.e("Rotation photo image", String.valueOf(orientationMap.get(rotation)));
            // Example: portrait rotation ROTATION_0 maps to 90 degrees.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION,
                    orientationMap.get(rotation));
            CameraCaptureSession.CaptureCallback CaptureCallback =
                    new BurstCaptureCallback();

            captureSession.stopRepeating();

            List captureBurstList = new ArrayList();
            captureBurstList.add(captureBuilder.build());
            captureBurstList.add(previewRequestBuilder.build());

            NewApiAlrenoCameraActivity.burstCount = captureBurstList.size();
            // With a null handler, BurstCaptureCallback is called on the looper of the thread
            // making this call.
            NewApiAlrenoCameraActivity.captureSession.captureBurst(captureBurstList,
                    CaptureCallback, null);
        }
        catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: selectCamera sets previewSize and cameraId, which configureTransform and
     * manager.openCamera need. The lock is taken with a 2500 ms limit before opening; the result
     * of opening arrives on CameraStateCallback via backgroundHandler.
     */
    final void openCamera(int width, int height)
    {

        selectCamera(width, height);
        configureTransform(width, height);

        CameraManager manager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
        try {
            if (!cameraLock.tryAcquire(2500L, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            manager.openCamera(this.cameraId, deviceStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            // The permit is returned here only when openCamera throws CameraAccessException.
            cameraLock.release();
            e.printStackTrace();
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    /**
     * Cycles the flash mode. The first call only selects the first entry ("off" when a flash
     * exists) without changing the icon or request. Later calls advance with wrap-around, off ->
     * single -> torch -> off for three modes, then update the icon and the preview builder and
     * restart the repeating preview. Any failure, including an empty mode list on the second call,
     * is caught and printed.
     */
    final void toggleFlash()
    {
        try {
            if (flashMode == null) {
                if(flashModes.size() > 0)
                    flashMode = (String) flashModes.get(0);
                else
                    flashMode ="";
                flashIndex = 0;
            } else {
                if (flashIndex == this.flashModes.size() - 1) {
                    flashIndex = 0;
                } else
                    flashIndex += 1;
                flashMode = (String) this.flashModes.get(this.flashIndex);
                if ("single".contentEquals(flashMode)) {
                    flashButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_flash_auto));
                    if(previewRequestBuilder != null)
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                } else if ("off".contentEquals(flashMode)) {
                    flashButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_flash_off));
                    if(previewRequestBuilder != null) {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    }
                } else if ("torch".contentEquals(flashMode)) {
                    flashButton.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_flash_torch));
                    if(previewRequestBuilder != null) {
                        previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    }
                }
                if(previewRequestBuilder != null) {
                    previewRequest=previewRequestBuilder.build();
                    try {captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);}
                    catch (CameraAccessException e) {e.printStackTrace();}
                }
            }
        } catch(Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Uses reflection to find PopupMenu's mPopup helper and call its setForceShowIcon(true) so
     * menu icons are drawn; any reflection failure is swallowed and the menu keeps its default
     * look.
     */
    public static void forceShowPopupIcons(PopupMenu popup) {
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs FlashModeTask on the UI thread.
     */
    final void hideProgress(){
        runOnUiThread(new FlashModeTask(this));
    }
    /**
     * Holds the lock while closing so a close cannot overlap an open. It stops repeating before
     * closing the session, then closes the device and both readers. Each field is set to null, so
     * calling this again finds nothing to close.
     */
    final void closeCamera()
    {
        try {
            this.cameraLock.acquire();
            if (null != this.captureSession) {
                try {
                    this.captureSession.stopRepeating();
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                this.captureSession.close();
                this.captureSession = null;
            }
            if (null != this.cameraDevice) {
                this.cameraDevice.close();
                this.cameraDevice = null;
            }
            if (null != this.yuvImageReader) {
                this.yuvImageReader.close();
                this.yuvImageReader = null;
            }
            if (null != this.jpegImageReader) {
                this.jpegImageReader.close();
                this.jpegImageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            this.cameraLock.release();
        }
    }


    /**
     * Each YUV frame is handled by its own PreviewProcessingTask on the shared thread pool, so
     * several frames can be in flight at once.
     */
    final void processPreviewImage(byte yuv[]){
        PreviewProcessingTask processingTask = new PreviewProcessingTask(this);
        processingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{yuv});
    }
    /**
     * Camera and ImageReader callbacks run on this thread's looper; backgroundHandler is static so
     * static helpers can reuse it.
     */
    private void startBackgroundThread()
    {
        this.backgroundThread = new HandlerThread("CameraBackground");
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
    }

    /**
     * The quad is copied element by element only when a contour was detected; otherwise
     * savedCornerPoints keeps its previous values and null is passed on later.
     */
    final void prepareCapture(){
        if(contourDetected){
            for(int i = 0; i < 4; i++)
                savedCornerPoints[i] = new Vec2(cornerPoints[i]);
        }
        takePicture2();
    }
    /**
     * Starts the AF scan once, then resets the trigger to IDLE before restarting the repeating
     * preview so the START is not repeated every frame.
     */
    private static void lockFocus()
    {
        try
        {
            // Switches to one-shot AF and starts a scan with a single request. unlockFocus2
            // later restores continuous AF.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            INITIAL_AF_STATE = 5;
            captureSession.capture(previewRequestBuilder.build(), captureCallback,
                    backgroundHandler);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), captureCallback,
                    backgroundHandler);
        }
        catch (CameraAccessException e) {e.printStackTrace();}
    }
    private void takePicture2(){
        Log.e("TEST", "in takePicture()");
        captureStillPicture2();

    }
    /**
     * Handles finished JPEG bytes. In batch mode it hides the controls, saves the bytes in the
     * background, counts the shot, starts processing with this activity as context and the saved
     * quad (or null), and restores continuous AF so the preview runs again. Otherwise it stops the
     * preview and starts processing with the saved quad or null.
     */
    private void onPictureTaken(byte[] jpegByte){
        Log.e("TEST", "in onPictureTaken");
        runOnUiThread(new PictureTakenToastRunnable(this));
        pictureInProgress = false;
        if(batchModeActive || batchModeEnabled){
            runOnUiThread(new HideControlsRunnable(this));
            saveImageInBackground(jpegByte);
            captureCount += 1;

            imageSaver.startProcessingWithContext(jpegByte, 0,
                    contourDetected ? savedCornerPoints : null, contourView.getWidth(), contourView.getHeight(), this);
            unlockFocus2();
            // The preview runs again, so a later tap-to-focus may restore continuous AF.
            previewPaused = false;

        }else{
            // If stopping the preview fails, the progress dialog is dismissed before processing
            // starts.
            try {captureSession.stopRepeating();} catch (CameraAccessException e) {
                progressDialog.dismiss();

                e.printStackTrace();}
            if(!contourDetected){
                // Corner coordinates are relative to contourView, so its current size is passed as
                // the reference frame.
                imageSaver.startProcessing(jpegByte, 0,
                        null, contourView.getWidth(), contourView.getHeight());
                Log.e("TEST", "Contour is NOT detected");
            }
            else{
                imageSaver.startProcessing(jpegByte, 0,
                        this.savedCornerPoints, contourView.getWidth(), contourView.getHeight());
                Log.e("TEST", "Contour is detected");
            }
        }
    }
    /**
     * SERIAL_EXECUTOR runs the decode tasks one at a time in submission order, so batch shots are
     * handled in order.
     */
    private void saveImageInBackground(byte[] jpegByte){
        PictureDecodeTask saveTask = new PictureDecodeTask(this);
        saveTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new byte[][]{jpegByte});

    }

    /**
     * quitSafely lets messages already due finish before the looper ends, and join waits for the
     * thread. The NullPointerException branch covers a thread that was never started; every path
     * clears both references.
     */
    private void stopBackgroundThread() {
        try{
            this.backgroundThread.quitSafely();
            this.backgroundThread.join();
            this.backgroundThread = null;
            this.backgroundHandler = null;
        }catch(InterruptedException e){
            e.printStackTrace();
            this.backgroundThread = null;
            this.backgroundHandler = null;
        }catch(NullPointerException e){
            e.printStackTrace();
            this.backgroundThread = null;
            this.backgroundHandler = null;
        }
    }
    /**
     * Creates the preview request aimed at both the TextureView and the YUV reader, so every
     * preview frame is also delivered for analysis. The session is created with the JPEG reader's
     * surface as well, because later still requests may only target surfaces that were registered
     * with the session. SessionStateCallback receives the configured session.
     */
    final void createCameraPreviewSession()
    {
        try {
        		SurfaceTexture texture = this.textureView.getSurfaceTexture();
        		assert texture != null;
        	// The texture buffer is resized only on a first setup; when previewReused is true the
        	// earlier size stays.
        	if(!previewReused)
        		texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Log.e(TAG, "mPreviewSize.getWidth(): "+previewSize.getWidth()+", mPreviewSize.getHeight(): "+previewSize.getHeight());
        		Surface surface = new Surface(texture);

        		Surface jpegSurface = this.yuvImageReader.getSurface();

        		NewApiAlrenoCameraActivity.previewRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        		NewApiAlrenoCameraActivity.previewRequestBuilder.addTarget(surface);
                NewApiAlrenoCameraActivity.previewRequestBuilder.addTarget(jpegSurface);

                this.cameraDevice.createCaptureSession(Arrays.asList(jpegSurface,
                        surface, jpegImageReader.getSurface()), new SessionStateCallback(this), null);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    static{
        // ROTATION_0 maps to 90 and ROTATION_90 to 0, so the JPEG comes out upright for each
        // display rotation.
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }
}
