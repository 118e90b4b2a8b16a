package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForEditTextImage.SoftKeyboardDetector;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;
import com.alreno.photoscannerpdftrial.Utils.GlBitmapLimits;
import com.alreno.photoscannerpdftrial.Utils.UriResolver;
import com.alreno.photoscannerpdftrial.tasks.GalleryImporter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import com.photomyne.albumscanner.R;

/**
 * The launcher activity. It sets the statics the rest of the app reads, builds the gallery
 * (GalleryView with its PDFSettingsView) and the edit screen (EditModeView), hosts the banner and
 * receives the results of the camera, picker and browser screens.
 */
public class MainScreen extends Activity {
    // Trial: these start false and nothing sets them true.
    public static boolean fullVersion = false;
    public static boolean adsAllowed = false;
    public static boolean ocrReady = false;

    public static GalleryView galleryView;
    public static EditModeView editModeView;
    /** The screen that shows OCR progress and messages: the edit screen. */
    public static EditModeView activeScreen;
    public static Activity currentActivity;
    public static SharedPreferences preferences;
    /** 1 portrait, 0 landscape. */
    public static int screenOrientation = 1;
    public static int orientationMode = 1;
    public static DisplayMetrics displayMetrics;
    public static Dimensions dimensions;
    public static Bitmap placeholderBitmap;
    public static ProgressDialog progressDialog;

    public static AdView bannerAdView;
    public static AdRequest adRequest;
    public static InterstitialAd interstitialAd;
    public static boolean useTestAds = false;
    public static int photoCounter = 0;
    public static int maxPhotos = 3;

    public static boolean useNewApiCamera = false;
    public static boolean useDefaultCamera = false;
    public static boolean pendingSave = false;
    public static boolean pendingCapture = false;
    public static boolean exitArmed = false;
    public static boolean allowOpenCv = true;
    public static boolean canApplyOpenCV = false;
    public static boolean resumedOnce = false;
    public static boolean firstLaunch = false;
    public static boolean editHidden = false;
    public static boolean dimensionsEnabled = false;
    public static int sessionCount = 0;
    public static int batchMode = 0;
    public static int ocrCredits = 0;

    public static String ocrLanguageName = "English";
    public static String ocrLanguageCode = "eng";
    public static String selectedPhotoPath;
    public static String photoPath;
    public static String capturedImagePath;
    public static String tempPath;

    public static float previewScale = 1f;
    /** Down-scale factor of the page previews. */
    public static float downscaleFactor = 1f;
    /** Button label text size as a share of the button bar height (folders and documents screens). */
    public static float edgeFactor = 0.25f;
    public static float uiL2FontScale = 0.25f;
    public static Matrix rotationMatrix = new Matrix();

    public static ImageFilterMode autoFilterMode = ImageFilterMode.OFF;
    /** Labels of the ImageFilterMode values, by ordinal. */
    public static final String[] FILTER_NAMES = {"Off", "Grayscale", "Black and white", "Black and white (document)", "Enhanced"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        GalleryView.hostActivity = this;

        // The statics GalleryView.initView reads must be set before the views are built.
        displayMetrics = getResources().getDisplayMetrics();
        screenOrientation = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 0 : 1;
        orientationMode = screenOrientation;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        loadPreferences();
        GalleryView.sdCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo);
        if (placeholderBitmap == null)
            placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        editModeView = new EditModeView(this);
        activeScreen = editModeView;
        // The filters of the edit screen work on its canvas.
        dimensions = EditModeView.editCanvas;
        galleryView = new GalleryView(this);
        editModeView.setVisibility(View.INVISIBLE);
        // The title bar shows the current document's name (ShareTouchListener reads it back).
        ((TextView) galleryView.findViewById(R.id.topOfDocsView)).setText(GalleryView.documentName);
        // With no pages the hello screen shows until the first page is saved.
        pendingSave = GalleryView.pageCount == 0;

        FrameLayout root = new FrameLayout(this);
        root.addView(galleryView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(editModeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout bannerHolder = new FrameLayout(this);
        root.addView(bannerHolder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        // Trial: the banner and the interstitial are shown while ads are not removed.
        if (!adsAllowed) {
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getString(R.string.admob_publisher_id));
            bannerAdView.setAdSize(AdSize.BANNER);
            bannerAdView.setAdListener(new AdFailListener(this));
            adRequest = useTestAds ? new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build() : new AdRequest.Builder().build();
            bannerHolder.addView(bannerAdView);
            bannerAdView.loadAd(adRequest);
            galleryView.loadInterstitialAd();
            interstitialAd.setAdListener(new AdLoadListener2(this));
        }
        new SoftKeyboardDetector(root).addListener(new EditTextFinishListener(this));

        // The largest bitmap the display can take; the crop and filter screens scale to it.
        GlBitmapLimits.queryMaxBitmapSize();
        dimensionsEnabled = true;
        firstLaunch = true;

        // English OCR data is unpacked once, under <sd>/<hidden>/tessdata/tesseract-ocr/tessdata.
        File tessData = new File(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + "/tessdata/tesseract-ocr/tessdata/");
        if (!tessData.exists())
            tessData.mkdirs();
        if (!new File(tessData, "eng.traineddata").exists())
            new TrainedDataLoadTask(this).execute();
        new NativeLibLoadTask(this).execute();
        logFlurryEvent("App start");
    }

    /**
     * Asks for a banner again after the given seconds (AdFailListener uses it after a failed load).
     */
    void runBatch(int seconds) {
        new AdRequestTask(this, seconds).execute();
    }

    /**
     * Puts the saved settings back into the statics that the settings listeners write.
     */
    private void loadPreferences() {
        ocrLanguageName = preferences.getString("OCRLanguageNameValue", getString(R.string.Englishlanguage));
        ocrLanguageCode = preferences.getString("OCRLanguageCodeValue", "eng");
        ocrCredits = preferences.getInt("OCRCredits", 0);
        autoFilterMode = toFilterMode(preferences.getInt("AutoFilter", 0));
        batchMode = preferences.getInt("BatchMode", batchMode);
        useDefaultCamera = preferences.getInt("DefaultCamera", 0) == 1;
        GalleryView.saveQuality = preferences.getInt("Quality", GalleryView.saveQuality);
        GalleryView.compressFlag = GalleryView.saveQuality != 2;
        GalleryView.jpegQuality = (GalleryView.saveQuality == 0) ? 50 : (GalleryView.saveQuality == 1 ? 90 : GalleryView.jpegQuality);
        GalleryView.moveMode = preferences.getInt("OpenPDF", GalleryView.moveMode);
        GalleryView.deleteMode = preferences.getInt("HideDeleteAlert", GalleryView.deleteMode);
        GalleryView.pageFormat = preferences.getInt("PageOrientation", GalleryView.pageFormat);
        GalleryView.pageSize = preferences.getInt("AutoRotate", GalleryView.pageSize);
        GalleryView.pageSizeMode = preferences.getInt("PageSize", GalleryView.pageSizeMode);
        GalleryView.marginMode = preferences.getInt("Margin", GalleryView.marginMode);
        Dimensions.autoCorrectEnabled = preferences.getInt("AutoCorrect", 0) == 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        GalleryView.hostActivity = this;
        resumedOnce = true;
    }

    /**
     * 1: the picker (one picture goes to the crop screen, several are imported as pages);
     * 3 and 15: the camera, which wrote RecentPages/000.jpg, goes to the crop screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        galleryView.pickerActive = false;
        // The app's camera screens add their pages themselves; the list shows the newest page.
        if ((requestCode == 3 || requestCode == 15) && GalleryView.pageCount > 0)
            galleryView.pageListView.post(new ScrollToLastItemRunnable(this));
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1: {
                ArrayList<String> paths = new ArrayList<String>();
                if (data != null && data.getClipData() != null) {
                    ClipData clip = data.getClipData();
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        String path = UriResolver.getPath(this, clip.getItemAt(i).getUri());
                        if (path != null)
                            paths.add(path);
                    }
                } else if (data != null && data.getData() != null) {
                    String path = UriResolver.getPath(this, data.getData());
                    if (path != null)
                        paths.add(path);
                }
                if (paths.size() == 1) {
                    selectedPhotoPath = paths.get(0);
                    CameraImageUtils.startBackgroundCopy(this);
                } else if (paths.size() > 1) {
                    new GalleryImporter().startImport(paths);
                } else {
                    galleryView.showToast(R.string.messageNotPictures, Gravity.CENTER, Toast.LENGTH_LONG);
                }
                break;
            }
            case 3:
            case 15: {
                File photo = new File(GalleryView.recentPagesPath + String.format("%03d.jpg", 0));
                if (photo.exists()) {
                    selectedPhotoPath = photo.getPath();
                    capturedImagePath = selectedPhotoPath;
                    CameraImageUtils.startBackgroundCopy(this);
                }
                break;
            }
        }
    }

    /**
     * Back leaves edit mode, then closes the settings panel or a page move, and only then the app.
     */
    @Override
    public void onBackPressed() {
        if (editModeView.getVisibility() == View.VISIBLE) {
            new GalleryRefreshTask().execute();
        } else if (GalleryView.pdfSettingsView != null && GalleryView.pdfSettingsView.getVisibility() == View.VISIBLE) {
            GalleryView.pdfSettingsView.setVisibility(View.INVISIBLE);
        } else if (galleryView.customGalleryView != null && galleryView.customGalleryView.getVisibility() == View.VISIBLE) {
            galleryView.customGalleryView.setVisibility(View.INVISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The menu key opens the gallery's main options menu (settings, OCR, remove ads).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && editModeView.getVisibility() != View.VISIBLE) {
            galleryView.showMainOptionsMenu(galleryView.findViewById(R.id.topOfDocsView));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        GalleryView.dismissDialogs();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    public static void logFlurryEvent(String event) {
        Log.i("Flurry", event);
    }

    /**
     * Called before an OCR run: keeps the screen in its current orientation so the activity is
     * not rebuilt while the task works.
     */
    public void prepareTask() {
        setRequestedOrientation(screenOrientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static ImageFilterMode toFilterMode(int value) {
        ImageFilterMode[] modes = ImageFilterMode.values();
        return (value >= 0 && value < modes.length) ? modes[value] : ImageFilterMode.OFF;
    }

    public static int toFilterMode(ImageFilterMode mode) {
        return mode.ordinal();
    }

    /**
     * After a page is saved from the camera or the crop screen: the edit controls go back to
     * their start state.
     */
    public static void resetEditButtons() {
        EditModeView.resetEditControls();
    }

    /**
     * Makes sure the document folder exists and points photoPath at the page being added.
     */
    public static void prepareGalleryPhotoPath() {
        File dir = new File(GalleryView.documentPath);
        if (!dir.exists())
            dir.mkdirs();
        photoPath = GalleryView.documentPath + String.format("%03d.jpg", GalleryView.pageCount);
    }

    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
