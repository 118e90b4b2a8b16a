/*
 * Binds the camera to a SurfaceTexture and starts its preview on an AsyncTask background thread.
 * doInBackground hands the params to startPreview, which uses only the first element.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.graphics.SurfaceTexture;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

class StartPreviewTask
        extends AsyncTask {
    /**
     * Implementation for AsyncTask, to start the camera preview in the background
     */

        final CameraAlrenoActivity activity;
        StartPreviewTask(CameraAlrenoActivity activity) {
                this.activity = activity;
        }

        protected Void startPreview(SurfaceTexture... surfaceTextures) {
            try {
                CameraAlrenoActivity.camera.setPreviewTexture(surfaceTextures[0]);
                CameraAlrenoActivity.camera.startPreview();

            } catch (final IOException e) {
                // An IOException from setting the texture skips startPreview. It is logged, and
                // the task still returns null.
                e.printStackTrace();
                Log.e("TEST", "Error in start preview task !");
            }
            Log.e("TEST", "after startPreview");
            return null;
        }

    @Override
    protected Object doInBackground(Object... params) {
        // The params array must have the runtime type SurfaceTexture[] for this cast to succeed.
        return startPreview((SurfaceTexture[])params);
    }
}
