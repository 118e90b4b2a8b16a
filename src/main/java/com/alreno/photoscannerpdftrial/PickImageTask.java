/*
 * Hides the PDF settings panel, then opens a system chooser for picking images with request code
 * 1, unless an edit is busy or a picker is already active. The requested orientation is restored
 * from MainScreen.screenOrientation first. The post step does nothing, so the picked images arrive
 * through the host activity's result for request code 1.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.view.View;

public class PickImageTask extends AsyncTask<Void, Void, Void> {

    final GalleryView gallery;

    public PickImageTask(GalleryView view)
    {
        gallery=view;
    }


    protected Void pickImage(Void... params)
    {
        // This task reads pickerActive but never sets it.
        if(!EditModeView.editBusy && !gallery.pickerActive) {
            if(MainScreen.screenOrientation==1)
            {
                MainScreen.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if(MainScreen.screenOrientation==0)
            {
                MainScreen.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            Intent imageFolderIntent = new Intent();
            imageFolderIntent.setType("image/*");
            imageFolderIntent.setAction(Intent.ACTION_GET_CONTENT);
            GalleryView.hostActivity.startActivityForResult(Intent.createChooser(imageFolderIntent, "Select Pictures"), 1);
        }
        return null;
    }

    protected void onPickFinished(Void aVoid)
    {
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return pickImage(params);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        onPickFinished(aVoid);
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
