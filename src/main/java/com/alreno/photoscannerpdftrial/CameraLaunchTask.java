/*
 * Hides the PDF settings panel, then starts a camera activity for a result unless an edit is busy,
 * first restoring the requested orientation. It chooses between the alternate and the standard
 * camera intent, and request codes 15 and 3 let the host activity tell the two results apart. When
 * dimensionsEnabled is false no camera starts; instead a flag set in the background makes the
 * UI-thread step show a camera-not-released toast.
 */
package com.alreno.photoscannerpdftrial;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

public class CameraLaunchTask extends AsyncTask<Void, Void, Void> {

    final GalleryView gallery;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask guarantees the write is
     * visible there, so no extra synchronisation is needed.
     */
    private boolean cameraNotReleased = false;

    public CameraLaunchTask(GalleryView view)
    {
        gallery=view;
    }

    protected Void launchCamera(Void... params)
    {
        // A busy edit skips everything, including the toast flag, so the task then has no visible
        // effect beyond hiding the settings panel.
        if(!EditModeView.editBusy) {
            if(MainScreen.screenOrientation==1)
            {
                MainScreen.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if(MainScreen.screenOrientation==0)
            {
                MainScreen.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (MainScreen.dimensionsEnabled) {
                // With dimensions enabled but firstLaunch false, no camera starts and only
                // editHidden is set.
                if (!MainScreen.firstLaunch) {
                    MainScreen.editHidden = true;
                } else {
                    if(MainScreen.useDefaultCamera)
                    {
                        GalleryView.hostActivity.startActivityForResult(gallery.altCameraIntent, 15);
                    }
                    else {
                        GalleryView.hostActivity.startActivityForResult(gallery.cameraIntent, 3);
                    }
                }
            } else {
                // A toast needs the UI thread: finishLaunch shows it.
                cameraNotReleased = true;
            }
        }
        return null;
    }

    protected void finishLaunch(Void aVoid)
    {
        if (cameraNotReleased)
            gallery.showToast(R.string.messageCameraIsNotReleased, Gravity.TOP, Toast.LENGTH_LONG);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return launchCamera(params);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        finishLaunch(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(GalleryView.pdfSettingsView.getVisibility()==View.VISIBLE)
        {
            GalleryView.pdfSettingsView.setVisibility(View.INVISIBLE);
        }
    }
}
