/*
 * Hosts the contour-check screen. onCreate wires the contour view, the bottom panel and three
 * buttons to touch listeners and sets state to FINISH, the state in which confirm and rotate act.
 * Returning from a launched activity hides the view, sets state to START and starts a wait task.
 * Back or home during START switches state to WAITING_FINISH_AFTER_INTERRUPTION. The static
 * instance and restartPending let other code reach the activity and ask for reprocessing on the
 * next creation.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.photomyne.albumscanner.R;

public class CheckContourActivity extends Activity {


    /**
     * Set in onCreate, so it refers to the most recently created activity.
     */
    public static CheckContourActivity instance;
    /**
     * When true at creation, onCreate clears it and runs hideAndProcess at once.
     */
    public static boolean restartPending = false;
    CheckState state;

    RelativeLayout rotateLeftButton;
    RelativeLayout homeButton, rotateRightButton;

    CheckContourView contourView;

    LinearLayout bottomPart;

    ProgressDialog progressDialog;
    ProgressBar progressBar;

    private void waitForBackPressed(){
        Log.e("TEST", "waitingFastBackButtonPressed (CheckContourActivity)");
        // Runs on the thread pool, so it does not queue behind tasks started with plain execute,
        // which share AsyncTask's serial executor.
        new WaitBeforeFinishTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    final void startContourTask(){
        new RestoreBitmapTask(this).execute();
    }

    /**
     * The view stays invisible while ComputeContourTask runs on the thread pool.
     */
    private void hideAndProcess() {
        contourView.setVisibility(View.INVISIBLE);
        new ComputeContourTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void closeScreen(){
        finish();
    }
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent)
    {
        Log.e("TEST", "onActivityResult (CheckContourActivity)");

        // Any request or result code leads here: the view is hidden and state returns to START.
        contourView.setVisibility(View.INVISIBLE);
        state = CheckState.START;
        waitForBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checkcontour_activity_layout);
        contourView = findViewById(R.id.checkContourView);
        bottomPart = findViewById(R.id.bottomPartOfCheckActivity);
        homeButton = findViewById(R.id.homeCheckActivity);
        rotateLeftButton = findViewById(R.id.rotateLeftCheckActivity);
        rotateRightButton = findViewById(R.id.rotateRightCheckActivity);
        progressBar = findViewById(R.id.pb_CheckActivity);

        // This runs before progressDialog is created below, so the processing task starts while
        // that field may still be null.
        if(restartPending){
            restartPending = false;
            hideAndProcess();
        }

        progressDialog = new ProgressDialog(contourView.getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(R.string.progressDialogLoading));

        // FINISH is the state in which the confirm, rotate and close actions respond.
        state = CheckState.FINISH;

        bottomPart.setOnTouchListener(new ConfirmTouchListener(this));
        homeButton.setOnTouchListener(new InterruptTouchListener(this));

        rotateLeftButton.setOnTouchListener(new RotateLeftTouchListener(this));
        rotateRightButton.setOnTouchListener(new RotateRightTouchListener(this));

        Log.e("TEST", "onCreate (CheckContourActivity)");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

       // In START, Back only records the interruption, and a further Back while waiting is
       // swallowed. In any other state it closes the screen and also passes the key to the
       // superclass. Non-Back keys go straight to the superclass.
       if(keyCode == KeyEvent.KEYCODE_BACK){
           if(state == CheckState.START){
               state = CheckState.WAITING_FINISH_AFTER_INTERRUPTION;
               return handled;
           }else if(state == CheckState.WAITING_FINISH_AFTER_INTERRUPTION){
               return handled;
           }
           closeScreen();
       }
       handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.e("TEST", "onResume (CheckContourActivity)");
    }
}
