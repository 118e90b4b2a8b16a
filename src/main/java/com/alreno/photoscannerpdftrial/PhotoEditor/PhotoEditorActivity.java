/*
 * Hosts the photo editor screen. It builds ten tools, each a Regime wrapping a handler bound to
 * its own panel in the layout, puts touch listeners on the tool bar and the home buttons, and
 * swaps the navigation bars as a tool is entered and left. Shared state lives in statics (the
 * instance, the progress dialog, the tool's bar and the busy flag) so tasks and views can reach
 * it. Back goes to the active tool first, and outside a tool it asks before leaving while busy is
 * set. It also attaches a banner ad on resume and loads a picked gallery image.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.ImageLoader;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.alreno.photoscannerpdftrial.Utils.UriResolver;
import com.photomyne.albumscanner.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends Activity {

    private RelativeLayout homeLayout, homeLayoutSecond, navigationBar, homeLayoutForRegime;
    private HorizontalScrollView toolScrollView;
    private ImageLoader activityHelper;

    public static EditorMode sharedState;
    public static String currentPath;
    /**
     * One spinner dialog used by every background task in this package. It is created in onCreate,
     * so it is null until then.
     */
    public static ProgressDialog progressDialog;
    PhotoEditorView photoView;
    /**
     * Filled by createTools with one Regime per tool, in the order they are added.
     */
    List tools = new ArrayList<>();
    String selectedPath;
    static PhotoEditorActivity instance;
    /**
     * Shown by enterTool while a tool is active and hidden again by exitTool.
     */
    public static RelativeLayout regimeNavigationBar;
    /**
     * Set by tasks that change the image, such as FilterResetTask and SaveTask. While it is true,
     * Back outside a tool opens the exit dialog instead of finishing, and onCreate clears it.
     */
    public static boolean busy;
    Regime currentTool;

    private View.OnTouchListener toolTouchListener = new OptionsTouchListener(this);

    /**
     * Hides the tool bar and the main navigation bar, shows the tool's bar and then deactivates
     * the tool; a null tool only switches the bars.
     */
    final void enterTool(Regime tool) {//enter specific tool (click on icon)
        toolScrollView.setVisibility(View.INVISIBLE);
        navigationBar.setVisibility(View.INVISIBLE);
        regimeNavigationBar.setVisibility(View.VISIBLE);
        if (tool != null) tool.deactivate();
    }

    private void createTools() {
        // Set before any Regime below is created.
        Regime.context = this;

        // Each tool pairs an icon label string with a handler bound to its own panel; the stamp
        // tool's overlay gets no panel view.
        tools.add(new Regime(getResources().getString(R.string.iconCrop), new CropEditor((LinearLayout) findViewById(R.id.pe_crop))));
        tools.add(new Regime(getResources().getString(R.string.iconScale),
                new PerspectiveEditor((HorizontalScrollView) findViewById(R.id.pe_scale))));
        tools.add(new Regime(getResources().getString(R.string.iconRotatePlus),
                new ContourControls((RelativeLayout) findViewById(R.id.pe_rotate))));
        tools.add(new Regime(getResources().getString(R.string.iconLighting), new LightingTool((RelativeLayout) findViewById(R.id.pe_lighting))));
        tools.add(new Regime(getResources().getString(R.string.iconFilters), new FilterPanel((HorizontalScrollView) findViewById(R.id.pe_filter))));
        tools.add(new Regime(getResources().getString(R.string.iconInsertText), new TextSignEditor((EditText)findViewById(R.id.pe_textEditArea), photoView, (LinearLayout)findViewById(R.id.pe_text))));
        tools.add(new Regime(getResources().getString(R.string.iconTextMarkers), new PaintTool((LinearLayout)findViewById(R.id.pe_paint))));
        tools.add(new Regime(getResources().getString(R.string.iconClean), new PaintEditorTool((LinearLayout)findViewById(R.id.pe_eraser))));
        tools.add(new Regime(getResources().getString(R.string.iconInsertSign), new SignatureEditor((LinearLayout)findViewById(R.id.pe_sign))));
        tools.add(new Regime(getResources().getString(R.string.iconStamp), new PerspectiveCropOverlay()));
    }

    /**
     * Clears the view's tool first, so drawing and touches go back to the zoomer. Then reset()
     * hides the tool's panel; the tool's result was already committed by its apply (activate), or
     * dropped by Back.
     */
    final void exitTool(Regime tool) {//return to default photo edit controls
        photoView.setDrawableAndTouchRegime(null);
        if (tool != null) tool.reset();
        regimeNavigationBar.setVisibility(View.INVISIBLE);
        navigationBar.setVisibility(View.VISIBLE);
        toolScrollView.setVisibility(View.VISIBLE);
        // Clearing contourReady makes the next onDraw refit the contour and zoomer to the current
        // scaled bitmap's size.
        photoView.contourReady = false;
        photoView.invalidate();
    }
    private void showExitDialog() {
        // Shown only when Back is pressed outside a tool while busy is set.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.messageExitNoSave);
        builder.setPositiveButton(R.string.Yes, new DismissClickListener(this));
        builder.setNegativeButton(R.string.No, new CancelClickListener(this));
        builder.create().show();
    }
    private void setupTouchListeners() {//called while 'onCreate'
        LinearLayout layout = (LinearLayout) toolScrollView.getChildAt(0);
        // Only odd children of the tool bar row get the listener, the same layout rule FilterPanel
        // follows for its buttons.
        for(int i=0;i<layout.getChildCount();i++) {
            if(i%2!=0) layout.getChildAt(i).setOnTouchListener(toolTouchListener);
        }
        // The three home buttons each get their own listener, which receives this activity.
        homeLayout.setOnTouchListener(new MenuButtonTouchListener(this));
        homeLayoutSecond.setOnTouchListener(new ModeTouchListener(this));
        homeLayoutForRegime.setOnTouchListener(new ApplyTouchListener(this));
    }

    /**
     * Each start method shows the shared dialog and then runs its task on the thread pool
     * executor, so it can run alongside other AsyncTasks. startRenderTask runs SaveGalleryTask and
     * startFilterTask runs PagerLoadTask.
     */
    final void startSaveTask() {
        progressDialog.show();
        (new SaveTask2(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    final void startRenderTask() {
        progressDialog.show();
        (new SaveGalleryTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    final void startFilterTask() {
        progressDialog.show();
        (new PagerLoadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void pickImage() {
        Intent i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);// Show only images, no videos or anything else
        // The result arrives in onActivityResult, which acts on any request code that returns
        // RESULT_OK.
        startActivityForResult(Intent.createChooser(i, "Select Pictures"), 1);
    }

    final void finishActivity() {
        finish();
    }

    /**
     * Uses one banner shared through MainScreen. An existing banner is detached from its old
     * parent; otherwise one is created and configured, the shared AdRequest is built if missing,
     * and loading starts. Either way the banner is then added at the bottom of this activity's
     * content frame.
     */
    public void loadAdBanner() {
        if (MainScreen.bannerAdView != null) {
            // A view can have only one parent, so the shared banner must leave the earlier
            // screen's layout before addView here, or Android throws.
            FrameLayout parent = (FrameLayout) MainScreen.bannerAdView.getParent();
            parent.removeView(MainScreen.bannerAdView);
        } else {
            MainScreen.bannerAdView = new AdView(getApplicationContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            MainScreen.bannerAdView.setLayoutParams(lp);
            MainScreen.bannerAdView.setAdUnitId(getBaseContext().getString(R.string.admob_publisher_id));
            MainScreen.bannerAdView.setAdSize(AdSize.SMART_BANNER);
            MainScreen.bannerAdView.setEnabled(true);
            if (MainScreen.adRequest == null) {
                MainScreen.adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
            }
            MainScreen.bannerAdView.loadAd(MainScreen.adRequest);
            MainScreen.bannerAdView.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        if (MainScreen.bannerAdView != null) {
            // android.R.id.content is the frame that holds the layout set in onCreate, so the
            // banner is laid over the editor at the bottom.
            FrameLayout view = (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
            view.addView(MainScreen.bannerAdView);
            MainScreen.bannerAdView.setLayoutParams(lp);
        } else Log.e("err", "MainScreen.adView is null!");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick does nothing. Otherwise the URI is resolved to a file path, and a null
        // path shows a toast instead of loading.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            selectedPath = UriResolver.getPath(getBaseContext(), uri);
            if (selectedPath != null) {
                // Runs on AsyncTask's default serial executor, unlike the start methods, which use
                // the thread pool.
                new BitmapLoadTask(this).execute();
            } else
                SingleToast.show(photoView.getContext(), getResources().getString(R.string.messageNullStringPath), Toast.LENGTH_LONG);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are statics that outlive an activity, so each new activity resets them here.
        instance = this;
        busy = false;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView adds content, or Android throws,
        // so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.e("TEST", "onCreate (PhotoEditorActivity)");
        setContentView(R.layout.photo_editor_layout);

        activityHelper = new ImageLoader(this, true);

        //Load UI

        homeLayout = (RelativeLayout) findViewById(R.id.homePhotoEditorActivity);
        homeLayoutSecond = (RelativeLayout) findViewById(R.id.homePhotoEditorActivity_second);
        navigationBar = (RelativeLayout) findViewById(R.id.navigationBarForPhotoEditorActivity);
        regimeNavigationBar = (RelativeLayout) findViewById(R.id.navigationBarForPhotoEditorActivity_for_regime);
        homeLayoutForRegime = (RelativeLayout) findViewById(R.id.homePhotoEditorActivity_for_regime);

        photoView = (PhotoEditorView) findViewById(R.id.photoEditorView);

        toolScrollView = (HorizontalScrollView) findViewById(R.id.sv_photo_editor_general);
        toolScrollView.setHorizontalFadingEdgeEnabled(false);

        // Not cancelable, so Back or an outside tap cannot close it; only the task that showed it
        // dismisses it.
        progressDialog = new ProgressDialog(photoView.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progressDialogLoading));

        // createTools must follow the findViewById calls because TextSignEditor receives
        // photoView, and setupTouchListeners needs the tool bar and home buttons already found.
        createTools();

        setupTouchListeners();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside a tool, Back goes to the tool first and exits the tool if the tool declines it.
        // Outside a tool, a busy editor asks first; otherwise the activity finishes and the key
        // still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (photoView.currentTool != null) {
                if (photoView.currentTool.onKeyDown(keyCode, event)) return true;
                else {
                    exitTool(photoView.currentTool);
                    return true;
                }
            } else {
                if (busy) {
                    showExitDialog();
                    return true;
                }
                finishActivity();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so the shared banner is reattached each
        // time, but only while MainScreen.ocrReady is false.
        if (!MainScreen.ocrReady) {
            loadAdBanner();
        }
    }
}
