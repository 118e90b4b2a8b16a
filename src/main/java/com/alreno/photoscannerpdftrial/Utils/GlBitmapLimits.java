/*
 * Finds the largest bitmap side the GPU can display and turns it into a downscale factor for a
 * bitmap. queryMaxBitmapSize and initDimensions both read GL_MAX_TEXTURE_SIZE and, when that reads
 * 0, fall back to the largest EGL pbuffer width (at least 2048). Both store the result in the
 * shared static maxWidth/maxHeight. getDisplayScale and getSafeScale read those statics, so one of
 * the probes must run first.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GlBitmapLimits {
    /**
     * Both hold the same square limit and stay 0 until a probe runs.
     */
    public static long maxWidth, maxHeight;

    /**
     * Returns 1 when the bitmap fits, else the factor that brings its most oversized side down to
     * the limit; e.g. 8192x4096 with limit 4096 gives f1=2, f2=1, so 0.5. With the limits still 0
     * the ratios are infinite and the result is 0.
     */
    public static float getDisplayScale(Bitmap bitmap){
        float si = 1;
        float f1 = (float)bitmap.getWidth()/(float)maxWidth;
        float f2 = (float)bitmap.getHeight()/(float)maxHeight;
        if(f1 <= 1 && f2 <= 1) si = 1;
        else if(f1 == f2)  si = 1.f/f1;
        else if(f1  > f2) si = 1.f/f1;
        else              si = 1.f/f2;
        return si;
    }

    public  static void queryMaxBitmapSize(){
        //get the max bitmap dimensions
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        maxWidth = maxHeight = maxTextureSize[0];

        // If the texture query left 0, take the largest EGL_MAX_PBUFFER_WIDTH over all EGL
        // configs; the first eglGetConfigs call only counts the configs so the array can be sized.
        if (maxWidth==0) {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            egl.eglInitialize(dpy, version);
            int[] num_config = new int[1];
            egl.eglGetConfigs(dpy, null, 0, num_config);
            EGLConfig[] cfg = new EGLConfig[num_config[0]];
            egl.eglGetConfigs(dpy, cfg, num_config[0], num_config);
            int[] value = new int[1];
            int maxSize = 0;
            for (int i=0;i<num_config[0];i++){
                egl.eglGetConfigAttrib(dpy, cfg[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                if (maxSize<value[0])
                    maxSize = value[0];
            }
            egl.eglTerminate(dpy);
            // Never below 2048, even if every config reports 0.
            maxWidth = Math.max(maxSize, 2048);
            maxHeight = maxWidth;
        }
        if (maxWidth==0){
            maxWidth = 32000;
            maxHeight = 32000;
        }
        Log.e("TEST", "Max bitmap dimensions for displaying is : "+String.valueOf(maxWidth)+" X "+String.valueOf(maxHeight));
    }

    public static float getSafeScale(Bitmap bitmap){
        final int MAX_CELL_SIZE = 2000000;

        float glDisplayScale = getDisplayScale(bitmap);
        // Factor that shrinks the bitmap to about MAX_CELL_SIZE pixels: 4000x3000 (12,000,000 px)
        // gives sqrt(1/6) ≈ 0.408, about 1633x1225.
        float MyScale = (float)Math.sqrt((float) MAX_CELL_SIZE / (bitmap.getWidth()*bitmap.getHeight()));
        // Bitmaps already under the pixel budget (MyScale >= 1) obey only the GL limit; otherwise
        // the smaller, stricter factor wins.
        float safeScale = (MyScale>=1.0f)?glDisplayScale:Math.min(MyScale, glDisplayScale);

        return safeScale;
    }

    /**
     * Same probe as queryMaxBitmapSize, but it stores into Dimensions (and into maxWidth/maxHeight,
     * which getSafeScale reads) and runs only while maxSizeQueried is false.
     */
    public static void initDimensions(){
        if(!Dimensions.maxSizeQueried) {
            //get the max bitmap dimensions
            int[] maxTextureSize = new int[1];
            GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
            // Despite the names, these fields receive the GL texture limit, not the screen size.
            Dimensions.screenWidth = Dimensions.screenHeight = maxTextureSize[0];

            if (Dimensions.screenWidth == 0) {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLDisplay dpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                egl.eglInitialize(dpy, version);
                int[] num_config = new int[1];
                egl.eglGetConfigs(dpy, null, 0, num_config);
                EGLConfig[] cfg = new EGLConfig[num_config[0]];
                egl.eglGetConfigs(dpy, cfg, num_config[0], num_config);
                int[] value = new int[1];
                int maxSize = 0;
                for (int i = 0; i < num_config[0]; i++) {
                    egl.eglGetConfigAttrib(dpy, cfg[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
                    if (maxSize < value[0])
                        maxSize = value[0];
                }

                egl.eglTerminate(dpy);
                Dimensions.screenWidth = Math.max(maxSize, 2048);
                Dimensions.screenHeight = Dimensions.screenWidth;
            }
            if (Dimensions.screenWidth == 0) {
                Dimensions.screenWidth = 32000;
                Dimensions.screenHeight = 32000;
            }

            maxWidth = Dimensions.screenWidth;
            maxHeight = Dimensions.screenHeight;
            // Set last, after the limits are stored, so later calls skip the probe.
            Dimensions.maxSizeQueried = true;
        }
    }
}
