// Stand-in for outside code: com.googlecode.leptonica.android.Pix (tess-two's Leptonica binding, not served).
// Wraps a bytedeco Leptonica PIX; the native image is freed when the Pix becomes unreachable.
package com.googlecode.leptonica.android;

import org.bytedeco.leptonica.PIX;
import org.bytedeco.leptonica.global.leptonica;

import java.lang.ref.Cleaner;

public class Pix {
    private static final Cleaner CLEANER = Cleaner.create();

    private final PIX nativePix;

    Pix(PIX nativePix) {
        if (nativePix == null || nativePix.isNull()) {
            throw new IllegalArgumentException("Leptonica returned no image");
        }
        this.nativePix = nativePix;
        CLEANER.register(this, new Release(nativePix));
    }

    public PIX getNativePix() {
        return nativePix;
    }

    /** Builds a 32 bpp Pix from Android ARGB pixels (Leptonica keeps RGBA, red in the high byte). */
    static Pix fromArgb(int[] argb, int width, int height) {
        PIX pix = leptonica.pixCreate(width, height, 32);
        int[] words = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            words[i] = (c << 8) | (c >>> 24);
        }
        leptonica.pixGetData(pix).put(words, 0, words.length);
        return new Pix(pix);
    }

    /** The image as Android ARGB pixels, whatever its depth. */
    int[] toArgb() {
        PIX rgb = leptonica.pixGetDepth(nativePix) == 32 ? nativePix : leptonica.pixConvertTo32(nativePix);
        int width = leptonica.pixGetWidth(rgb);
        int height = leptonica.pixGetHeight(rgb);
        int wpl = leptonica.pixGetWpl(rgb);
        boolean alpha = leptonica.pixGetSpp(rgb) == 4;
        int[] row = new int[wpl];
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            leptonica.pixGetData(rgb).position((long) y * wpl).get(row, 0, wpl);
            for (int x = 0; x < width; x++) {
                int w = row[x];
                int a = alpha ? (w & 0xff) : 0xff;
                argb[y * width + x] = (a << 24) | (w >>> 8);
            }
        }
        if (rgb != nativePix) leptonica.pixDestroy(rgb);
        return argb;
    }

    int getWidth() {
        return leptonica.pixGetWidth(nativePix);
    }

    int getHeight() {
        return leptonica.pixGetHeight(nativePix);
    }

    private static final class Release implements Runnable {
        private final PIX pix;

        Release(PIX pix) {
            this.pix = pix;
        }

        @Override
        public void run() {
            leptonica.pixDestroy(pix);
        }
    }
}
