/*
 * Filters a bitmap in place. It reads the pixels into an int array, computes a luma value per
 * pixel, rewrites the array for the chosen kind and stores it back. Three applyFilter overloads
 * translate the app's filter enums to the int kinds, and filter() dispatches to the helpers: otsu
 * picks one global threshold, localMean averages luma over a window through an integral image, and
 * stretch remaps channels by luma percentiles. Alpha is kept by every kind.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForFilters.FilterType;
import com.alreno.photoscannerpdftrial.ImageFilterMode;

import java.nio.ByteBuffer;

/**
 * Applies a page filter to a bitmap in place: gray, black and white (one threshold for the page),
 * black and white for documents (threshold against the local background, so shadows drop out),
 * enhanced (contrast stretched) and, for the filter screen, enhanced with the background whitened.
 * The three filter enums of the app name the same filters in different orders.
 */
public class BitmapSaver {

    static final int NONE = 0, GRAY = 1, BW = 2, BW_FOR_DOC = 3, ENHANCED = 4, ENHANCED_NO_BACKGROUND = 5;

    public static void applyFilter(ImageFilterMode mode, Bitmap bitmap) {
        switch (mode) {
            case GRAY: filter(GRAY, bitmap); break;
            case BW: filter(BW, bitmap); break;
            case BW_FOR_DOC: filter(BW_FOR_DOC, bitmap); break;
            case ENHANCED: filter(ENHANCED, bitmap); break;
            // NONE and any other mode fall through here and leave the bitmap untouched.
            default: break;
        }
    }

    public static void applyFilter(FilterType type, Bitmap bitmap) {
        switch (type) {
            case GrayScale: filter(GRAY, bitmap); break;
            case BlackWhte: filter(BW, bitmap); break;
            case BlackWhiteForDoc: filter(BW_FOR_DOC, bitmap); break;
            case Enhance: filter(ENHANCED, bitmap); break;
            case EnhanceWithoutBackground: filter(ENHANCED_NO_BACKGROUND, bitmap); break;
            default: break;
        }
    }

    public static void applyFilter(com.alreno.photoscannerpdftrial.PhotoEditor.FilterType type, Bitmap bitmap) {
        switch (type) {
            case GRAY: filter(GRAY, bitmap); break;
            case BW: filter(BW, bitmap); break;
            case BW_FOR_DOC: filter(BW_FOR_DOC, bitmap); break;
            case ENHANCED: filter(ENHANCED, bitmap); break;
            default: break;
        }
    }

    static void filter(int kind, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] luma = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            // Integer BT.601 weights sum to 1000, so luma stays in 0..255: pure red 0xFFFF0000
            // gives 299*255/1000 = 76.
            luma[i] = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
        }
        switch (kind) {
            case GRAY:
                for (int i = 0; i < px.length; i++) px[i] = gray(px[i], luma[i]);
                break;
            case BW: {
                int t = otsu(luma);
                // Luma above the threshold becomes white and the rest black; the pixel's alpha is
                // kept.
                for (int i = 0; i < px.length; i++) px[i] = gray(px[i], luma[i] > t ? 255 : 0);
                break;
            }
            case BW_FOR_DOC: {
                int[] mean = localMean(luma, w, h);
                // dark only where clearly darker than the surrounding paper
                for (int i = 0; i < px.length; i++) px[i] = gray(px[i], luma[i] * 100 < mean[i] * 88 ? 0 : 255);
                break;
            }
            case ENHANCED:
                stretch(px, luma);
                break;
            case ENHANCED_NO_BACKGROUND: {
                int[] mean = localMean(luma, w, h);
                for (int i = 0; i < px.length; i++) {
                    int bg = Math.max(mean[i], 1);
                    int c = px[i];
                    // Each channel is divided by the local mean: with mean 200, a red of 180
                    // becomes 180*255/200 = 229, and anything brighter than its surroundings
                    // clamps to 255.
                    px[i] = (c & 0xff000000) | (clamp(((c >> 16) & 0xff) * 255 / bg) << 16)
                            | (clamp(((c >> 8) & 0xff) * 255 / bg) << 8) | clamp((c & 0xff) * 255 / bg);
                    // Luma is scaled the same way, so stretch measures its percentiles on the
                    // whitened image.
                    luma[i] = clamp(luma[i] * 255 / bg);
                }
                stretch(px, luma);
                break;
            }
            default:
                return;
        }
        store(bitmap, px, w, h);
    }

    static int gray(int c, int v) {
        return (c & 0xff000000) | (v << 16) | (v << 8) | v;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }

    /** Threshold that best splits the luma histogram into two classes. */
    static int otsu(int[] luma) {
        long[] hist = new long[256];
        for (int v : luma) hist[v]++;
        long total = luma.length, sum = 0;
        for (int i = 0; i < 256; i++) sum += i * hist[i];
        long sumB = 0, wB = 0;
        double best = -1;
        // If every pixel has the same luma, wF reaches 0 at that level before any split is scored,
        // so 127 is kept: an all-200 image turns white and an all-50 image turns black.
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            wB += hist[t];
            if (wB == 0) continue;
            long wF = total - wB;
            if (wF == 0) break;
            sumB += t * hist[t];
            double mB = (double) sumB / wB, mF = (double) (sum - sumB) / wF;
            double between = (double) wB * wF * (mB - mF) * (mB - mF);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /** Mean luma over a square window about 1/16 of the shorter side, from an integral image. */
    static int[] localMean(int[] luma, int w, int h) {
        long[] integral = new long[(w + 1) * (h + 1)];
        for (int y = 0; y < h; y++) {
            long row = 0;
            for (int x = 0; x < w; x++) {
                row += luma[y * w + x];
                integral[(y + 1) * (w + 1) + x + 1] = integral[y * (w + 1) + x + 1] + row;
            }
        }
        // A 1200x1600 page gives r = 37 and a 75x75 window. Any image under 96 px on its short
        // side uses r = 2, a 5x5 window.
        int r = Math.max(2, Math.min(w, h) / 32);
        int[] mean = new int[w * h];
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - r), y1 = Math.min(h, y + r + 1);
            for (int x = 0; x < w; x++) {
                int x0 = Math.max(0, x - r), x1 = Math.min(w, x + r + 1);
                long s = integral[y1 * (w + 1) + x1] - integral[y0 * (w + 1) + x1] - integral[y1 * (w + 1) + x0] + integral[y0 * (w + 1) + x0];
                // Windows are clipped at the borders and divided by their real area, so a corner
                // pixel with r = 2 averages a 3x3 block.
                mean[y * w + x] = (int) (s / ((long) (x1 - x0) * (y1 - y0)));
            }
        }
        return mean;
    }

    /** Stretches every channel so that 1% of the pixels end up black and 1% white. */
    static void stretch(int[] px, int[] luma) {
        int[] hist = new int[256];
        for (int v : luma) hist[v]++;
        // cut is 1% of the pixels: for 1000 pixels it is 10. lo advances while the running count
        // stays at or below 10, stopping at the first level with more than 1% of pixels at or
        // below it; hi does the same from the top.
        int cut = px.length / 100, lo = 0, hi = 255, n = 0;
        while (lo < 255 && (n += hist[lo]) <= cut) lo++;
        n = 0;
        while (hi > 0 && (n += hist[hi]) <= cut) hi--;
        // When the two percentiles meet, as on a uniform image, the channels are left unchanged.
        // ENHANCED_NO_BACKGROUND still stores the whitening it already applied.
        if (hi <= lo) return;
        int[] map = new int[256];
        // With lo 20 and hi 220, level 120 maps to 100*255/200 = 127; levels below 20 clamp to 0
        // and levels above 220 clamp to 255.
        for (int i = 0; i < 256; i++) map[i] = clamp((i - lo) * 255 / (hi - lo));
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000) | (map[(c >> 16) & 0xff] << 16) | (map[(c >> 8) & 0xff] << 8) | map[c & 0xff];
        }
    }

    /**
     * Writes the pixels back. A decoded bitmap is often immutable; an ARGB_8888 one is still
     * written through its pixel buffer (R, G, B, A bytes).
     */
    static void store(Bitmap bitmap, int[] px, int w, int h) {
        if (bitmap.isMutable()) {
            bitmap.setPixels(px, 0, w, 0, 0, w, h);
        } else if (bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.getRowBytes() == w * 4) {
            ByteBuffer buffer = ByteBuffer.allocate(w * h * 4);
            for (int c : px) {
                // Bytes go R, G, B, A, the in-memory order of ARGB_8888; c >>> 24 is the alpha.
                buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
            }
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
        } else {
            Log.e("BitmapSaver", "immutable bitmap left unfiltered");
        }
    }
}
