/*
 * Full-screen slider over the gallery pages, with buttons for home, open, save/camera, share and
 * options. onCreate finds the views, attaches the adapter, binds the listeners and starts the
 * first load task. Listeners and tasks reach back into this activity and into the static pager,
 * adapter and page label. Loading the high-quality bitmap locks the pager and hides the side
 * buttons; an editor result or unlockPager restores swiping. A banner ad kept in MainScreen is
 * moved into this window on resume unless OCR is ready.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ForShareView.OcrManager;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.Utils.ImageLoader;
import com.photomyne.albumscanner.R;

import java.util.Objects;

public class PagerActivity extends FragmentActivity {
    /**
     * Static handles to the running activity and its pager views, so other classes can reach them;
     * onCreate overwrites them each time the activity is created.
     */
    public static PagerActivity instance;
    public static CustomViewPager pager;
    public static TextView pageNumber;

     public static PagerPageAdapter adapter;
    RelativeLayout homePager, sharePager, optionsPager, openPager, cameraPager;
    private ImageLoader imageLoader;
    ProgressDialog loadingDialog;
    /**
     * One OCR manager per activity; bindListeners registers ShareOptionListener on it.
     */
    OcrManager ocrManager = new OcrManager();

    /**
     * Must run after the views are looked up in onCreate, since every call here dereferences one
     * of them.
     */
    private void bindListeners(){
        ocrManager.setListener(new ShareOptionListener(this));

        pager.setOnPageChangeListener(new PagerPageChangeListener(this));
        homePager.setOnTouchListener(new BackButtonTouchListener(this));
        openPager.setOnTouchListener(new HqLoadTouchListener(this));
        cameraPager.setOnTouchListener(new SaveTouchListener(this));
        sharePager.setOnTouchListener(new ShareLoadTouchListener(this));
        optionsPager.setOnTouchListener(new MenuButtonTouchListener(this));
    }

    final void loadImageAsync(){
        // Runs on the thread pool executor so it does not wait behind other AsyncTasks.
        new RestoreImageTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Assumes child 0 of cameraPager is an ImageView; its icon becomes a grey close icon, centred
     * both ways, while the other side buttons are hidden and swiping is off.
     */
    private void lockPager(){
        CustomViewPager.swipeable = false;
        sharePager.setVisibility(View.INVISIBLE);
        optionsPager.setVisibility(View.INVISIBLE);
        openPager.setVisibility(View.INVISIBLE);
        ImageView closeIconImage = (ImageView) cameraPager.getChildAt(0);
        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) closeIconImage.getLayoutParams();
        closeIconImage.setImageResource(R.drawable.searchclose_grey);
        params0.addRule(RelativeLayout.CENTER_HORIZONTAL);params0.addRule(RelativeLayout.CENTER_VERTICAL);
        closeIconImage.setLayoutParams(params0);
    }
    /**
     * Reverses lockPager: swiping back on, side buttons visible, camera-plus icon restored and
     * centred.
     */
    final void unlockPager(){
        CustomViewPager.swipeable = true;
        sharePager.setVisibility(View.VISIBLE);
        optionsPager.setVisibility(View.VISIBLE);
        openPager.setVisibility(View.VISIBLE);
        ImageView closeIconImage = (ImageView) cameraPager.getChildAt(0);
        RelativeLayout.LayoutParams params0 = (RelativeLayout.LayoutParams) closeIconImage.getLayoutParams();
        closeIconImage.setImageResource(R.drawable.cameraplus);
        params0.addRule(RelativeLayout.CENTER_HORIZONTAL);params0.addRule(RelativeLayout.CENTER_VERTICAL);
        closeIconImage.setLayoutParams(params0);
    }
    /**
     * Order matters: the pager is locked and the loader cache cleared before the wait starts, and
     * the OCR start listener is attached to the current page before WaitForHqTask runs, so it is
     * in place when the page reports the finished load.
     */
    final void loadHqBitmap(){
        lockPager();

        imageLoader.clearCache();
        // sliderFragments is indexed by pager position, so this is the page the user is looking
        // at.
        PagerView pagerView = (PagerView)PagerPageAdapter.sliderFragments.get(pager.getCurrentItem());
        pagerView.setOnFinishLoadHQbmpListener(new OcrStartListener(this));
        new WaitForHqTask(Objects.requireNonNull(pagerView)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void showOpenMenu(View anchor){
        // Uses the current page's context for the popup, not the anchor's.
        PopupMenu popup = new PopupMenu(((PagerView)PagerPageAdapter.sliderFragments.get(pager.getCurrentItem())).getContext(), anchor);
        popup.inflate(R.menu.popupopenmenu);
        popup.setOnMenuItemClickListener(new OpenMenuItemListener(this));
        popup.show();
    }

    void showShareMenu(View anchor){
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        // The listener gets the anchor so follow-up menus can open from the same button.
        popup.inflate(R.menu.popup_in_pager_view_action_menu);popup.setOnMenuItemClickListener(new PagerMenuItemListener(this, anchor));
        popup.show();
    }

    void showOcrMenu(View anchor){
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        popup.inflate(R.menu.popupocrmenu);

        // set chosen language as MenuItem's title
        String languageItemTitle = popup.getMenu().getItem(0).getTitle().toString();
        // Keeps only the text before the first space, then appends the current OCR language name.
        // For example, "Lang (X)" with language "Y" becomes "Lang (Y)".
        languageItemTitle = languageItemTitle.split(" ")!=null ? languageItemTitle.split(" ")[0] : languageItemTitle;
        languageItemTitle += " ("+ MainScreen.ocrLanguageName+")";
        popup.getMenu().getItem(0).setTitle(languageItemTitle);

        // Every item in the inflated OCR menu is forced visible, whatever the menu resource says.
        for (int ii = 0; ii < popup.getMenu().size(); ii++)
            popup.getMenu().getItem(ii).setVisible(true);

        popup.setOnMenuItemClickListener(new OcrMenuItemListener(this, anchor));
        popup.show();
    }

    /**
     * Asks before restoring the original image; the yes and no buttons go to ConfirmDialogListener
     * and DismissDialogListener.
     */
    void confirmRestore(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.restoreOriginalDialogTitle);
        alertDialogBuilder.setMessage(R.string.restoreOriginalDialogMessage);

        alertDialogBuilder.setPositiveButton(R.string.Yes, new ConfirmDialogListener(this));
        alertDialogBuilder.setNegativeButton(R.string.No, new DismissDialogListener(this));

        // create AlertDialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void showAd() {
        // One AdView is kept in MainScreen and shared across screens. An existing one is detached
        // from its old parent so it can be added here; otherwise a smart banner is created and
        // loaded, reusing MainScreen.adRequest if it was already built.
        if(MainScreen.bannerAdView !=null)
            ((FrameLayout)MainScreen.bannerAdView.getParent()).removeView(MainScreen.bannerAdView);
        else {

            MainScreen.bannerAdView = new AdView(getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            MainScreen.bannerAdView.setLayoutParams(params);
            MainScreen.bannerAdView.setAdUnitId(getBaseContext().getString(R.string.admob_publisher_id));
            MainScreen.bannerAdView.setAdSize(AdSize.SMART_BANNER);
            MainScreen.bannerAdView.setEnabled(true);
            if (MainScreen.adRequest == null)
                MainScreen.adRequest = new AdRequest.Builder()
                        .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                        .build();
            MainScreen.bannerAdView.loadAd(MainScreen.adRequest);
            MainScreen.bannerAdView.setVisibility(View.VISIBLE);
        }

        // Fresh bottom-gravity params are applied after adding, so the banner sits at the bottom
        // of the content frame whichever branch ran.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;

        if(MainScreen.bannerAdView != null) {
            FrameLayout layout = (FrameLayout) this.getWindow().getDecorView().findViewById(android.R.id.content);
            layout.addView(MainScreen.bannerAdView);
            MainScreen.bannerAdView.setLayoutParams(params);
        }
        else
            Log.e("err", "MainScreen.adView is null!");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("TEST", "onActivityResult (PagerActivity)");
        final PagerView pagerView = (PagerView)PagerPageAdapter.sliderFragments.get(pager.getCurrentItem());
        if(!PhotoEditorActivity.busy)
        {
            // Clearing contourComputed makes the next onDraw fit the contour again for whichever
            // bitmap is now selected, since the two can differ in size.
            pagerView.contourComputed = false;
            pagerView.useHqBitmap = true;
            pagerView.invalidate();
        }
        else{
            PhotoEditorActivity.busy = false;
            pagerView.useHqBitmap = false;
            pagerView.contourComputed = false;
            pagerView.invalidate();
            new WaitThenLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        CustomViewPager.swipeable = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set first because the ProgressDialog below is built with it.
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window flags and requestWindowFeature come before setContentView; the platform does not
        // accept the title feature request after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pager_layout_activity);

        imageLoader = new ImageLoader(this,false);

        CustomViewPager.swipeable=true;
        loadingDialog = new ProgressDialog(instance);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(R.string.progressDialogLoading));

        /*-----buttons init-----*/
        pager = (CustomViewPager) findViewById(R.id.sliderPagerActivity);
        optionsPager = (RelativeLayout) findViewById(R.id.optionsPagerActivity);
        sharePager = (RelativeLayout) findViewById(R.id.sharePagerActivity);
        homePager = (RelativeLayout) findViewById(R.id.homePagerActivity);
        cameraPager = (RelativeLayout) findViewById(R.id.cameraPagerActivity);
        openPager = (RelativeLayout) findViewById(R.id.openPagerActivity);

        /*-----create adapter (show pages)-----*/
        adapter = new PagerPageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps up to pageCount pages on each side of the current one alive, so pages are not
        // destroyed and recreated while swiping.
        pager.setOffscreenPageLimit(GalleryView.pageCount);
        /*-----bind-----*/
        bindListeners();

        pageNumber = (TextView) findViewById(R.id.pagerPageNumber);
        pageNumber.getBackground().setAlpha(160);
        pageNumber.setVisibility(View.VISIBLE);

        // currentPage is the starting page index. The label shows it 1-based, so index 2 of 5 pages
        // reads "3/5".
        pager.setCurrentItem(GalleryView.currentPage);

        // Marks the page ready before the load task starts, so the task sees the flag already set.
        CustomViewPager.pageReady = true;
        new WaitThenLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if(pageNumber.getVisibility()==View.INVISIBLE)
            pageNumber.setVisibility(View.VISIBLE);
        pageNumber.setText(Integer.toString(GalleryView.currentPage+1) +"/" + Integer.toString(GalleryView.pageCount));
        // The label animation is started after the text is set, so the updated page number is what
        // animates.
        pageNumber.startAnimation(EditModeView.labelAnimation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&(ocrManager.ocrDone)) {
            if(ocrManager.ocrRunning)
                ocrManager.showCancelDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume(){
        super.onResume();

        // The banner is shown only while MainScreen.ocrReady is false.
        if(!MainScreen.ocrReady)
            showAd();

        // Refreshes the pages each time the activity returns to the foreground, for example after
        // the editor closes.
        adapter.notifyDataSetChanged();
    }
}
