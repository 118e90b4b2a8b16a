// Stand-in for outside code: com.googlecode.leptonica.android.WriteFile (tess-two's Leptonica binding, not served).
package com.googlecode.leptonica.android;

import android.graphics.Bitmap;

public class WriteFile {
    /** A new mutable ARGB_8888 bitmap with the Pix's pixels (any depth is widened to colour). */
    public static Bitmap writeBitmap(Pix pixs) {
        int width = pixs.getWidth();
        int height = pixs.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixs.toArgb(), 0, width, 0, 0, width, height);
        return bitmap;
    }
}
