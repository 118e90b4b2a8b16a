// Stand-in for outside code: com.googlecode.leptonica.android.AdaptiveMap (tess-two's Leptonica binding, not served).
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.global.leptonica;

public class AdaptiveMap {
    private static final int NORM_REDUCTION = 16;
    private static final int NORM_SIZE = 7;
    private static final int NORM_BG_VALUE = 200;

    /** Normalises the background to a flat light grey (morphological background estimate). */
    public static Pix backgroundNormMorph(Pix pixs) {
        return new Pix(leptonica.pixBackgroundNormMorph(pixs.getNativePix(), null, NORM_REDUCTION, NORM_SIZE,
                NORM_BG_VALUE));
    }
}
