/*
 * Reacts to camera open, disconnect and error events for the activity by publishing or clearing
 * the shared static camera device.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.hardware.camera2.CameraDevice;

class CameraStateCallback extends CameraDevice.StateCallback {
    final NewApiAlrenoCameraActivity activity;
    CameraStateCallback(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    /**
     * Every callback first releases cameraLock, so anything waiting on it is freed on success and
     * on failure alike.
     */
    @Override
    public void onOpened(CameraDevice cameraDevice) {
        // This method is called when the camera is opened. We start camera preview here.
        activity.cameraLock.release();
        NewApiAlrenoCameraActivity.cameraDevice = cameraDevice;
        activity.createCameraPreviewSession();
    }

    @Override
    public void onDisconnected(CameraDevice cameraDevice) {
        activity.cameraLock.release();
        // On disconnect the device is closed and the static reference cleared, but the activity
        // stays open.
        cameraDevice.close();
        NewApiAlrenoCameraActivity.cameraDevice = null;
    }

    @Override
    public void onError(CameraDevice cameraDevice, int error) {
        activity.cameraLock.release();
        cameraDevice.close();
        NewApiAlrenoCameraActivity.cameraDevice = null;
        // Unlike a disconnect, an error also finishes the activity.
        activity.finish();
    }
}
