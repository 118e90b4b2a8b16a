/*
 * Saves and shares a bitmap as a JPG by starting a JpgShareTask on the thread pool executor, not
 * the default serial queue.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class JpgShareLauncher {

    public static void shareJpg(Bitmap bitmap, String fileName){
        JpgShareTask sendTask = new JpgShareTask(fileName, bitmap);
        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
