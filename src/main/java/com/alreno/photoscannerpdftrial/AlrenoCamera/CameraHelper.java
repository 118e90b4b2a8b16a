package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.alreno.photoscannerpdftrial.ForDimensions.PageDetector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers of the legacy camera screen: orientation, parameter setup, flash, tap-to-focus
 * and the still capture. They act on the static camera and parameters of CameraAlrenoActivity.
 */
public class CameraHelper {
    // the largest preview width the live detection is fed from
    private static final int MAX_PREVIEW_WIDTH = 1920;

    // Turns the preview to match the display; the result is kept in rotationDegrees.
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera preview is mirrored
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        CameraAlrenoActivity.rotationDegrees = result;
        camera.setDisplayOrientation(result);
    }

    // index of the first back-facing camera, the one Camera.open() opens
    public static int getBackCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
                return i;
        }
        return 0;
    }

    /**
     * Sets sizes, formats, focus and flash on params (the caller applies them) and fills
     * activity.previewSize, pictureSize and supportedSizes (the flash modes).
     */
    public static void configureCamera(Camera.Parameters params, CameraAlrenoActivity activity) {
        // The picture is the largest size; the preview takes the largest size of the same aspect,
        // so the corners drawn over the preview fit the picture.
        Camera.Size picture = params.getPictureSize();
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        if (pictureSizes != null) {
            for (Camera.Size size : pictureSizes) {
                if (size.width * size.height > picture.width * picture.height)
                    picture = size;
            }
        }
        float pictureAspect = (float) picture.width / picture.height;
        Camera.Size preview = null, largestPreview = null;
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        if (previewSizes != null) {
            for (Camera.Size size : previewSizes) {
                if (size.width > MAX_PREVIEW_WIDTH)
                    continue;
                if (largestPreview == null || size.width * size.height > largestPreview.width * largestPreview.height)
                    largestPreview = size;
                if (Math.abs((float) size.width / size.height - pictureAspect) > 0.05f)
                    continue;
                if (preview == null || size.width * size.height > preview.width * preview.height)
                    preview = size;
            }
        }
        if (preview == null)
            preview = largestPreview != null ? largestPreview : params.getPreviewSize();
        params.setPictureSize(picture.width, picture.height);
        params.setPreviewSize(preview.width, preview.height);
        params.setPictureFormat(ImageFormat.JPEG);
        params.setPreviewFormat(ImageFormat.NV21);
        activity.pictureSize = picture;
        activity.previewSize = preview;

        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // The flash button cycles through supportedSizes; it is shown only if at least two modes
        // have an icon, and it starts on "off" when the camera has it.
        List<String> flashModes = params.getSupportedFlashModes();
        activity.supportedSizes = flashModes != null ? flashModes : new ArrayList<String>();
        String firstMode = null;
        int validModes = 0;
        for (String mode : flashModes != null ? flashModes : new ArrayList<String>()) {
            if (isValidFlashMode(mode)) {
                validModes++;
                if (firstMode == null)
                    firstMode = mode;
            }
        }
        if (validModes < 2) {
            activity.flashButton.setVisibility(View.INVISIBLE);
            activity.flashBackground.setVisibility(View.INVISIBLE);
        } else {
            params.setFlashMode(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)
                    ? Camera.Parameters.FLASH_MODE_OFF : firstMode);
            setFlashIcon(params.getFlashMode(), activity.flashButton, activity);
            activity.flashButton.setVisibility(View.VISIBLE);
            activity.flashBackground.setVisibility(View.VISIBLE);
        }

        // batch mode preset from the settings, as on the camera2 screen
        if (MainScreen.batchMode == 1 && !activity.isTakingPhoto) {
            activity.isTakingPhoto = true;
            activity.batchModeButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_capture_batch_on));
        }

        // the polygon search works on the 320x240 detection frame
        PageDetector.setImageSize(320, 240);
    }

    /**
     * Takes a still picture; PictureTakenCallback hands the JPEG on. The corners are copied now,
     * and only if a contour was drawn lately (isPreviewStarted).
     */
    public static void takePicture() throws Exception {
        CameraAlrenoActivity activity = CameraAlrenoActivity.instance;
        Vec2[] corners = null;
        if (CameraAlrenoActivity.isPreviewStarted) {
            corners = new Vec2[4];
            for (int i = 0; i < 4; i++)
                corners[i] = new Vec2(activity.contourPoints[i]);
        }
        CameraAlrenoActivity.camera.takePicture(null, null, new PictureTakenCallback(activity, corners));
    }

    // only the modes that have an icon
    public static boolean isValidFlashMode(String mode) {
        return Camera.Parameters.FLASH_MODE_OFF.equals(mode)
                || Camera.Parameters.FLASH_MODE_AUTO.equals(mode)
                || Camera.Parameters.FLASH_MODE_TORCH.equals(mode);
    }

    public static void setFlashIcon(String mode, ImageView flashButton, Context context) {
        if (Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
            flashButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flash_off));
        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(mode)) {
            flashButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flash_auto));
        } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
            flashButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flash_torch));
        }
    }

    /**
     * Focuses and meters on rect (legacy -1000..1000 coordinates); FocusDoneCallback turns the
     * focus square green and later hides it.
     */
    public static void focusOnRect(Rect rect) {
        Camera camera = CameraAlrenoActivity.camera;
        Camera.Parameters params = CameraAlrenoActivity.cameraParameters;
        if (camera == null || params == null || CameraAlrenoActivity.isCaptureInProgress)
            return;
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        areas.add(new Camera.Area(rect, 1000));
        try {
            camera.cancelAutoFocus();
            if (params.getMaxNumFocusAreas() > 0)
                params.setFocusAreas(areas);
            if (params.getMaxNumMeteringAreas() > 0)
                params.setMeteringAreas(areas);
            camera.setParameters(params);
            camera.autoFocus(new FocusDoneCallback());
        } catch (RuntimeException e) {
            Log.e("TEST", "Error in focusOnRect");
        }
    }
}
