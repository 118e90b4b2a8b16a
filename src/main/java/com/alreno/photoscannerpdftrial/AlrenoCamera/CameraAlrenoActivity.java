/*
 * Runs a full-screen, portrait camera preview on the legacy android.hardware.Camera API, with a
 * ContourView drawn over it. onCreate builds the screen through initViews. That opens the camera
 * at once if the TextureView's surface already exists, or else waits for
 * onSurfaceTextureAvailable. openCamera configures the parameters, sizes both views to the preview
 * aspect, installs a FrameCallback and starts the preview on a background executor. onPause and
 * surface destruction release the camera, and onResume after a pause runs initViews again. Static
 * fields such as camera, cameraParameters, contourView and instance expose this state to other
 * classes; ContourView.initLegacyZoom reads cameraParameters.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.util.List;

public class CameraAlrenoActivity extends Activity implements TextureView.SurfaceTextureListener{
    /**
     * These flags are static, so they are shared across instances and visible to other classes;
     * initViews clears isCapturing on every run.
     */
    public static boolean
            isCapturing,
            isFirstLaunch = true;

    public static int
            screenState,
            rotationDegrees;
    /**
     * Written on the UI thread in openCamera; volatile lets other threads read the latest values
     * without locking.
     */
    public volatile int
            previewWidth,
            previewHeight;

    /**
     * Filled by openCamera with the preview's corners, clockwise from top-left: (0,0), (w,0),
     * (w,h), (0,h).
     */
    Vec2[] contourPoints = new Vec2[4];

    public FrameBuffers previewProcessor = new FrameBuffers();
    public LineDetector focusController = new LineDetector();
    public PolygonDetector flashController = new PolygonDetector();

    // region VIEWS
    public static ContourView contourView;
    public AutoFitTextureView textureView;
    public ImageView captureButton, flashButton,
            batchModeButton, openFolderButton;
    public CircleImageView flashBackground;
    public RelativeLayout changeCameraLayout;
    //endregion

    // field for camera method calls from various places in the class
    public static Camera camera;
    public static Camera.Parameters cameraParameters;

    public static ProgressDialog progressDialog;
    public static volatile boolean isCaptureInProgress;
    public static boolean isPreviewStarted = false;
    public boolean isTakingPhoto;
    boolean isBusy;
    DisplayMetrics displayMetrics;
    public CameraImageUtils cameraSettings = new CameraImageUtils();

    LifecycleEvent lifecycleState;

    float previewAspect;
    /**
     * Set in onCreate, so the static reference points to the most recently created activity.
     */
    public static CameraAlrenoActivity instance;
    public long lastResumeTime;

    private void initViews() {
        // initViews runs from onCreate and again from onResume after a pause, so every flag it
        // owns starts from false or 0 each time.
        isBusy = false;
        isCapturing = false;
        isTakingPhoto = false;
        LineDetector.detecting = false;
        screenState = 0;

        // setContentView builds a new view tree, which is why every view field below is looked up
        // again rather than kept from an earlier run.
        setContentView(R.layout.fragment_alreno_camera);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        textureView = (AutoFitTextureView) findViewById(R.id.texture);
        contourView = (ContourView) findViewById(R.id.contourView);
        captureButton = (ImageView) findViewById(R.id.iv_capture_alreno_camera);
        flashButton = (ImageView) findViewById(R.id.iv_flash);
        flashBackground = (CircleImageView) findViewById(R.id.iv_flash_bcg);
        batchModeButton = (ImageView) findViewById(R.id.iv_batch_mode);
        openFolderButton = (ImageView) findViewById(R.id.iv_open_image_from_folder);
        changeCameraLayout = (RelativeLayout) findViewById(R.id.change_camera_layout);

        // init indicator when taking photos
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.progressDialogLoading));

        // add behaviour of the screen buttons
        setupListeners();

        focusController.readyForFrame = true;
        flashController.done = true;

        // When the surface already exists, the listener callback will not fire for it, so the
        // camera is opened directly; otherwise onSurfaceTextureAvailable opens it later.
        if (textureView.isAvailable()) {
            openCamera(textureView.getSurfaceTexture());
        } else {
            textureView.setSurfaceTextureListener(this);
        }
    }

    public List supportedSizes;
    public Camera.Size previewSize, pictureSize;

    /**
     * The dialog is cancelable, and both buttons receive this activity through their listener
     * objects.
     */
    final void showDefaultCameraDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(R.string.titleChangeDefaultCameraSettings));
        builder.setMessage(getResources().getString(R.string.messageSetStandartCameraToDefault));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.Yes),
                new ExitDialogConfirmListener(this));
        builder.setNegativeButton(getResources().getString(R.string.plusNotNow),new ExitDialogCancelListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static Object cameraLock = new Object();

    // camera initialization
    final void openCamera(SurfaceTexture surface) {
        Log.e("TEST", "Start initCamera");
        // Camera.open() with no argument returns null when the device has no back-facing camera,
        // and that case is turned into a RuntimeException here.
        camera = Camera.open();
        if (camera == null)
            throw new RuntimeException("Default camera not available");
        CameraHelper.setCameraDisplayOrientation(this, CameraHelper.getBackCameraId(), camera);
        // Parameters are read, adjusted by CameraHelper.configureCamera (which is handed this
        // activity) and written back in one setParameters call.
        cameraParameters = camera.getParameters();
        // configure parameters and set for app's usage
        CameraHelper.configureCamera(cameraParameters, this);
        camera.setParameters(cameraParameters);
        // match the views' aspect to the preview size for the current orientation
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            // previewSize is read right after configureCamera and must be set by then. Portrait
            // swaps the two sides, so a 1920x1080 preview gives the views a 1080:1920 ratio.
            textureView.setAspectRatio(previewSize.width, previewSize.height);
            contourView.setAspectRatio(previewSize.width, previewSize.height);
        } else {
            textureView.setAspectRatio(previewSize.height, previewSize.width);
            contourView.setAspectRatio(previewSize.height, previewSize.width);
        }

        // tuning of camera screen
        final LinearLayout layout = (LinearLayout) findViewById(R.id.camera_screen_layout);
        final LinearLayout btnLayout = (LinearLayout) findViewById(R.id.camera_btns_layout);
        // Example: a 1920x1080 preview gives 1.777. With a 1080 px wide texture that is 1920 px of
        // preview, so 300 px of buttons in a 2340 px layout makes 2220 < 2340 and the buttons are
        // moved.
        previewAspect = (float) previewSize.width / previewSize.height;
        if (previewAspect * textureView.getWidth() + btnLayout.getHeight()
                < layout.getHeight()) {
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) btnLayout.getLayoutParams();
            // When the preview plus buttons fit, the button bar gets height 0 and is anchored
            // below contourView instead of keeping its old position.
            lp.height = 0;
            lp.addRule(RelativeLayout.BELOW, R.id.contourView);
            btnLayout.setLayoutParams(lp);
        }
        // getWidth and getHeight report the last completed layout; the setAspectRatio calls above
        // only request a new one, so these values come from before it.
        previewWidth = contourView.getWidth();
        previewHeight = contourView.getHeight();
        contourPoints[0] = new Vec2(0.0f, 0.0f);
        contourPoints[1] = new Vec2(previewWidth, 0.0f);
        contourPoints[2] = new Vec2(previewWidth, previewHeight);
        contourPoints[3] = new Vec2(0.0f, previewHeight);
        // The processor gets the camera's own preview size, not the on-screen view size stored
        // just above.
        previewProcessor.setSourceSize(previewSize.width, previewSize.height);

        // The callback is installed before the preview starts, so it can receive the first frames.
        camera.setPreviewCallback(new FrameCallback(this));
        // initZoom runs after cameraParameters is set, because the legacy zoom path reads
        // CameraAlrenoActivity.cameraParameters.
        contourView.initZoom();
        contourView.setCameraClass(this);

        Log.e("TEST", "end initCamera");
        // Starting the preview runs on the thread pool, off the UI thread. The texture goes in a
        // SurfaceTexture[], which StartPreviewTask casts its parameter array to.
        new StartPreviewTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SurfaceTexture[]{surface});
    }

    // release camera after pause and all the rest
    final void releaseCamera() {
        if (camera != null) {
            try {
                // The preview callback is removed before stopPreview and release, so no frame is
                // delivered to FrameCallback against a released camera.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            } catch (Exception ex) {
                // If any of the calls above throws, the exception is only logged and the static
                // camera field keeps its old reference.
                Log.d("TEST", "release Camera Exception");
            }
        }
    }

    private void setupListeners() {
        // action for lower menu click
        changeCameraLayout.setOnClickListener(new CameraMenuClickListener(this));

        // action for open folder button
        openFolderButton.setOnTouchListener(new CloseButtonTouchListener(this));

        // action for flash button click
        flashBackground.setOnClickListener(new FlashModeClickListener(this));

        // action for capture button touch
        captureButton.setOnTouchListener(new ShutterTouchListener(this));

        // action for batch mode button
        batchModeButton.setOnClickListener(new CaptureModeClickListener(this));
    }

    final void openSystemCamera(){
        Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
        // String.format("%03d", 0) gives "000", so the photo is written to recentPagesPath +
        // "000.jpg".
        String simpleResult=GalleryView.recentPagesPath+String.format("%03d.jpg", 0);
        Uri outputFileUri = Uri.fromFile( new File( simpleResult ) );

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        // The intent is started from GalleryView.hostActivity with request code 3, so that
        // activity, not this one, receives the result.
        GalleryView.hostActivity.startActivityForResult(cameraIntent, 3 );
    }

    // region CameraAlrenoActivity Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TEST", "Start OnCreate");
        MainScreen.logFlurryEvent("Old Camera start");
        instance = this;
        // The window flags and requestWindowFeature come before initViews because initViews calls
        // setContentView, and requesting a window feature after content is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // initViews may open the camera (and call setSourceSize) before
        // focusController.restoreParams and previewProcessor.allocate run on the next lines.
        initViews();
        focusController.restoreParams();
        previewProcessor.allocate();
        LineDetector.createDetector();
        // ON_CREATE keeps the first onResume from running initViews a second time.
        lifecycleState = LifecycleEvent.ON_CREATE;
        Log.e("TEST", "End OnCreate");
        isCaptureInProgress=false;
    }

    @Override
    public void onPause() {
        Log.e("TEST", "onPause");
        isCaptureInProgress=false;
        lifecycleState = LifecycleEvent.ON_PAUSE;
        // The camera is released before super.onPause, and ON_PAUSE tells onResume to rebuild the
        // views and reopen the camera.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        contourView.resetFocusRect();
        lastResumeTime = System.currentTimeMillis();
        isCaptureInProgress=false;
        // Only a resume after a pause reinitializes; the resume that follows onCreate leaves the
        // views as they are.
        if (lifecycleState == LifecycleEvent.ON_PAUSE) {
            initViews();
        }
    }
    // endregion

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.e("TEST", "onSurfaceTextureDestroyed in CameraAlrenoActivity");
        releaseCamera();
        // Returning true tells TextureView that no more rendering goes to this surface and lets
        // the TextureView release it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
