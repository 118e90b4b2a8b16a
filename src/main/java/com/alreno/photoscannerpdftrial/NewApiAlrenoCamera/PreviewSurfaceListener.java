/*
 * Ties the preview TextureView's surface lifecycle to the activity. The camera opens when the
 * surface appears, and the transform is recomputed when the surface is resized.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {

    final NewApiAlrenoCameraActivity activity;
    PreviewSurfaceListener(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // open a camera when the texture is available
        activity.openCamera(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        activity.configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself after this call.
        return true;
    }

    /**
     * Per-frame updates need no handling here.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {  }
}
