// Stand-in for outside code: com.googlecode.leptonica.android.Binarize (tess-two's Leptonica binding, not served).
package com.googlecode.leptonica.android;

import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.leptonica.PIX;
import org.bytedeco.leptonica.global.leptonica;

public class Binarize {
    /**
     * Otsu thresholding in tiles of sizeX x sizeY, giving a 1 bpp Pix. Leptonica needs 8 bpp input,
     * so a colour Pix is first turned to grey.
     */
    public static Pix otsuAdaptiveThreshold(Pix pixs, int sizeX, int sizeY, int smoothX, int smoothY,
                                            float scoreFraction) {
        PIX src = pixs.getNativePix();
        PIX gray = leptonica.pixGetDepth(src) == 8 ? src : leptonica.pixConvertTo8(src, 0);
        PointerPointer result = new PointerPointer(1);
        int error = leptonica.pixOtsuAdaptiveThreshold(gray, sizeX, sizeY, smoothX, smoothY, scoreFraction,
                (PointerPointer) null, result);
        if (gray != src) leptonica.pixDestroy(gray);
        if (error != 0) return null;
        return new Pix(new PIX(result.get(0)));
    }
}
