/*
 * Hosts the four-pane filter preview screen and the state that its listeners and tasks share.
 * onCreate builds a FilterView2 per pane, pairs each with a FilterType by index, and waits for the
 * first layout pass, whose listener starts StartFilteringTask. The state field is read and written
 * by touch listeners, the back key and the tasks: START while filtering runs,
 * FORCED_LOAD_SELECTED_IMAGE after an early pane tap, WAITING_FINISH_AFTER_INTERRUPTION after an
 * early back press, and FINISH when idle. Choosing a pane in FINISH saves it and opens
 * ShareImageActivity; returning reloads the saved image and filters again.
 */
package com.alreno.photoscannerpdftrial.ForFilters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.photomyne.albumscanner.R;

import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends Activity {
    /**
     * Set to the most recently created activity in onCreate.
     */
    public static FilterActivity instance;
    RelativeLayout homeLayout;
    FilterView2 leftUpView, rightUpView, rightDownView, leftDownView;
    RelativeLayout leftUpLayout, rightUpLayout, rightDownLayout, leftDownLayout;
    LinearLayout globalLayout;
    FilterState state;
    ProgressDialog progressDialog;
    FilterView2 selectedView;
    String filterImagePath;
    /**
     * filterViews and filterTypes are parallel lists: the filter at index i of filterTypes is
     * applied to the pane at index i of filterViews, and StartFilteringTask walks them in that
     * order.
     */
    List<FilterView2> filterViews = new ArrayList<>();
    List<FilterType> filterTypes = new ArrayList<>();
    /**
     * Reset before each filter so StartFilteringTask can log how long the previous step took.
     */
    long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("TEST", "onCreate START (FilterActivity)");

        super.onCreate(savedInstanceState);

        instance = FilterActivity.this;

        //hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, which Android otherwise rejects.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.filter_activity_layout);

        homeLayout = (RelativeLayout) findViewById(R.id.homeFilterActivity);
        leftUpView = new FilterView2((ImageView) findViewById(R.id.filterView_left_up), (ProgressBar) findViewById(R.id.filter_pb_left_up));
        rightUpView = new FilterView2((ImageView) findViewById(R.id.filterView_right_up), (ProgressBar) findViewById(R.id.filter_pb_right_up));
        rightDownView = new FilterView2((ImageView) findViewById(R.id.filterView_right_down), (ProgressBar) findViewById(R.id.filter_pb_right_down));
        leftDownView = new FilterView2((ImageView) findViewById(R.id.filterView_left_down), (ProgressBar) findViewById(R.id.filter_pb_left_down));

        leftUpLayout = (RelativeLayout) findViewById(R.id.left_up_filter_layout);
        rightUpLayout = (RelativeLayout) findViewById(R.id.right_up_filter_layout);
        rightDownLayout = (RelativeLayout) findViewById(R.id.right_down_filter_layout);
        leftDownLayout = (RelativeLayout) findViewById(R.id.left_down_filter_layout);

        // This order fixes the filtering order: upper-left Original, upper-right BlackWhte,
        // lower-right BlackWhiteForDoc, lower-left EnhanceWithoutBackground.
        filterViews.add(leftUpView);
        filterTypes.add(FilterType.Original);
        filterViews.add(rightUpView);
        filterTypes.add(FilterType.BlackWhte);
        filterViews.add(rightDownView);
        filterTypes.add(FilterType.BlackWhiteForDoc);
        filterViews.add(leftDownView);
        filterTypes.add(FilterType.EnhanceWithoutBackground);


        setTouchListeners();

        globalLayout = (LinearLayout) findViewById(R.id.filter_global_layout);
        // Filtering waits for the first global layout so the panes are measured;
        // LayoutReadyListener then calls startFiltering(true).
        globalLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));

        progressDialog = new ProgressDialog(globalLayout.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.progressDialogLoading));

        // StartFilteringTask saves the main bitmap here on the first run, and RestoreBitmapTask
        // reloads it after sharing.
        filterImagePath = GalleryView.recentPagesPath + "forFilterView.jpg";
        state = FilterState.START;

        Log.e("TEST", "onCreate END (FilterActivity)");
    }

    @Override
    public void onDestroy() {
        try {
            // Drops the shared static bitmaps so they are not held after the screen closes.
            FilterView2.scaledBitmap = null;
            FilterView2.filteredBitmap = null;
        }catch (Exception e){
            Log.e("TEST", "Error in onDestroy (FilterActivity)");
        }
        super.onDestroy();
    }

    final void startFiltering(final boolean isFirstTry){
        Log.e("TEST", "start filtering");
        // Passes 1 on the first run and 0 otherwise; only 1 saves mainBitmap. The thread pool is
        // needed because the task blocks while waiting for each ApplyFilterTask, which also runs
        // on the pool.
        new StartFilteringTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (isFirstTry ? 1 : 0));
    }

    final void restoreBitmap(){
        Log.e("TEST", "restoreBitmap (FilterActivity)");
        new RestoreBitmapTask(this).execute();
    }

    final void startSharing(){
        // The dialog is already up when a pane was tapped during filtering, so it is shown only if
        // hidden.
        if(!progressDialog.isShowing())
            progressDialog.show();

        new SaveAndShareTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void openShareScreen(){
        // Request code 12; onActivityResult ignores code, result and data, so any return takes the
        // reload path.
        startActivityForResult(new Intent(FilterActivity.this, ShareImageActivity.class), 12);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.e("TEST", "onActivityResult (FilterActivity)");
        // Back to START with every spinner visible; a back press before WaitFastBackTask's UI step
        // makes it finish the activity instead of restoring the image.
        state = FilterState.START;
        leftUpView.showProgress();
        rightUpView.showProgress();
        rightDownView.showProgress();
        leftDownView.showProgress();
        waitForFastBackPress();
    }

    private void setTouchListeners() {
        homeLayout.setOnTouchListener(new BackButtonTouchListener(FilterActivity.this));
        leftUpLayout.setOnTouchListener(new LeftUpFilterTouchListener(FilterActivity.this));
        rightUpLayout.setOnTouchListener(new RightUpFilterTouchListener(FilterActivity.this));
        rightDownLayout.setOnTouchListener(new RightDownFilterTouchListener(FilterActivity.this));
        leftDownLayout.setOnTouchListener(new LeftDownFilterTouchListener(FilterActivity.this));
    }

    private void waitForFastBackPress(){
        Log.e("TEST", "waitingFastBackButtonPressed (FilterActivity)");
        new WaitFastBackTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back during START is consumed and only flags the interruption, leaving the running
            // task to finish the activity; further presses while waiting are swallowed. In other
            // states the default handling applies.
            if(state == FilterState.START) {
                state = FilterState.WAITING_FINISH_AFTER_INTERRUPTION;
                return true;
            }
            else if(state == FilterState.WAITING_FINISH_AFTER_INTERRUPTION)
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.e("TEST", "onResume (FilterActivity)");
    }
}
