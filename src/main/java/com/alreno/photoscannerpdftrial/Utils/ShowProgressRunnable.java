/*
 * Shows the new-API camera's progress dialog. ContourCheckTask posts it through that activity's
 * runOnUiThread.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;

class ShowProgressRunnable implements Runnable {
    final ContourCheckTask outer;
    ShowProgressRunnable(ContourCheckTask caller) { outer = caller; }
    @Override
    public void run(){
        NewApiAlrenoCameraActivity.progressDialog.show();
    }
}
