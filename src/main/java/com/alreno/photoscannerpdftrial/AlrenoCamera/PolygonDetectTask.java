/*
 * Searches a gray frame for page corners in the background and hands them to its PolygonDetector.
 * The preview size and the lock both come from whichever camera activity
 * MainScreen.useNewApiCamera selects. storeResult copies four corners and stamps lastDetectionTime
 * under that lock, which LineDetectionTask also holds when it reads them. It sets done whatever
 * the outcome.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.os.AsyncTask;
import android.util.Log;

import boofcv.struct.image.ImageUInt8;

import com.alreno.photoscannerpdftrial.ForDimensions.PageDetector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;

class PolygonDetectTask extends AsyncTask {
    final PolygonDetector detector;

    Vec2[] polygons;

    PolygonDetectTask(PolygonDetector detector) {
        this.detector = detector;
    }

    @Override
    protected void onPreExecute() {
        // Cleared before each run, so a failed search leaves null and storeResult changes nothing.
        this.polygons = null;
    }

    protected Void findPolygons(ImageUInt8... images) {
            try {
                this.detector.timer.markStart();
                if(!MainScreen.useNewApiCamera) {
                    this.polygons = PageDetector.findCornersInGray(images[0], CameraAlrenoActivity.instance.previewWidth, CameraAlrenoActivity.instance.previewHeight, false, false);
                }else{
                    this.polygons = PageDetector.findCornersInGray(images[0], NewApiAlrenoCameraActivity.instance.previewWidth, NewApiAlrenoCameraActivity.instance.previewHeight, false, false);
                }
                this.detector.timer.markEnd();
            }catch (Exception e){
                // Failures are only logged; polygons stays null unless the call returned.
                Log.e("TEST", "Error in findPolygonsContours");
            }
        return null;
    }

    protected void storeResult(Void result) {
        Object lock;

        if(!MainScreen.useNewApiCamera) {
            lock = CameraAlrenoActivity.cameraLock;
        }else {
            lock = NewApiAlrenoCameraActivity.lock;
        }

        synchronized(lock) {
            if (this.polygons != null) {
                this.detector.lastDetectionTime = System.currentTimeMillis();

                // Copies only the first four entries, so a non-null result must hold at least
                // four.
                for(int i = 0; i < 4; ++i)
                    this.detector.corners[i] = new Vec2(this.polygons[i]);
            }
        }

        // Set even when nothing was found, so the caller can start the next run.
        this.detector.done = true;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return findPolygons((ImageUInt8[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        storeResult((Void)o);
    }
}
