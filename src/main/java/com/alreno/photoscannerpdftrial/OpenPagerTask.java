/*
 * Starts PagerActivity from the current activity after an empty background step, so the launch
 * happens in onPostExecute on the UI thread. Before starting, it sets static flags that mark the
 * launch as coming from the gallery and the pager page as ready. Afterwards it dismisses the
 * gallery progress dialog if one is showing.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForSlider.CustomViewPager;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;

class OpenPagerTask extends AsyncTask<Void, Void, Void> {

    final GalleryView gallery;

    OpenPagerTask(GalleryView view)
    {
        gallery=view;
    }
    /**
     * Returns at once, so all of the task's effect lies in its pre and post steps.
     */
    protected Void runInBackground(Void... params)
    {
        return null;
    }

    protected void openPager(Void aVoid)
    {
        Dimensions.fromGallery=true;
        CustomViewPager.pageReady=true;
        Intent i = new Intent(MainScreen.currentActivity, PagerActivity.class);
        MainScreen.currentActivity.startActivity(i);
        if(GalleryView.progressDialog!=null && GalleryView.progressDialog.isShowing())
        {
            GalleryView.progressDialog.dismiss();
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        openPager(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        MainScreen.logFlurryEvent("Touch to image from general menu");
    }
}
