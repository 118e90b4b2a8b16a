package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;

/**
 * End of a tap-to-focus scan: the focus square turns green and FocusResetRunnable hides it
 * 1.5 s later.
 */
class FocusDoneCallback implements Camera.AutoFocusCallback {
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        CameraAlrenoActivity.contourView.setColorFocusRect(Color.GREEN);
        CameraAlrenoActivity.contourView.invalidate();
        new Handler().postDelayed(new FocusResetRunnable(camera), 1500L);
    }
}
