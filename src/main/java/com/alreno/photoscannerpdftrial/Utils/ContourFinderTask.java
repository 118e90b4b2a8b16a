/*
 * Finds page corners in Dimensions.mainBitmap on a background thread and publishes them through
 * static fields. contours holds the result, or null after an exception. finished is cleared in
 * onPreExecute and set in onPostExecute after contours has been written, so a reader that sees
 * true can read contours.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.os.AsyncTask;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;

public class ContourFinderTask extends AsyncTask<Void, Void, Void> {
    public static volatile boolean finished;
    boolean failed;

    public static Vec2[] contours;

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            contours = com.alreno.photoscannerpdftrial.ForDimensions.PageDetector.findCorners(Dimensions.mainBitmap);
        } catch (Exception e) {
            failed = true;
            contours = null;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if(failed) {
            Log.e("TEST", "Error in contour find process (BoofCV)");
        }
        finished = true;
    }

    @Override
    protected void onPreExecute() {
        finished = false;
        failed = false;
    }
}
