package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.hardware.Camera;
import android.util.Log;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.photomyne.albumscanner.R;

/**
 * Hands the JPEG of CameraHelper.takePicture to CameraImageUtils. Single mode goes on to the
 * contour check; batch mode saves the page into the document and restarts the preview.
 */
class PictureTakenCallback implements Camera.PictureCallback {
    final CameraAlrenoActivity activity;
    final Vec2[] corners;

    PictureTakenCallback(CameraAlrenoActivity activity, Vec2[] corners) {
        this.activity = activity;
        this.corners = corners;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        int viewWidth = CameraAlrenoActivity.contourView.getWidth();
        int viewHeight = CameraAlrenoActivity.contourView.getHeight();
        if (!activity.isTakingPhoto) {
            activity.cameraSettings.startProcessing(data, 0, corners, viewWidth, viewHeight);
            return;
        }
        // From the first batch shot on, the open and mode buttons act as "done".
        CameraAlrenoActivity.isCapturing = true;
        CameraAlrenoActivity.screenState++;
        activity.openFolderButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.apply));
        activity.changeCameraLayout.setVisibility(View.INVISIBLE);
        activity.cameraSettings.startProcessingWithContext(data, 0, corners, viewWidth, viewHeight, activity);
        try {
            camera.setPreviewCallback(new FrameCallback(activity));
            camera.startPreview();
        } catch (RuntimeException e) {
            Log.e("TEST", "Error in restarting preview after batch picture");
        }
        CameraAlrenoActivity.isCaptureInProgress = false;
    }
}
