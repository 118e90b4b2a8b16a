// Stand-in for outside code: com.googlecode.leptonica.android.ReadFile (tess-two's Leptonica binding, not served).
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class ReadFile {
    /** A 32 bpp Pix with the bitmap's pixels. */
    public static Pix readBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        return Pix.fromArgb(argb, width, height);
    }
}
