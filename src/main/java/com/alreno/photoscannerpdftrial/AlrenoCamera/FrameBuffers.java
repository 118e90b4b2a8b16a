/*
 * Holds the shared 320x240 working buffers of the preview pipeline and helpers that read the
 * downsampled gray frame. allocate must run before any frame is processed, because the static
 * buffers start null. setSourceSize stores the camera-to-working size ratio, for example 2 and 2
 * for a 640x480 source.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import boofcv.struct.image.ImageUInt8;

public class FrameBuffers {
    public static byte[] grayFrame;
    public static ImageUInt8 blurredFrame;
    public static ImageUInt8 scaledFrame;

    int sourceWidth, sourceHeight;
    float scaleX, scaleY;

    public void allocate() {
        // 320 * 240 bytes, one luma value per working pixel.
        grayFrame = new byte[76800];
        blurredFrame = new ImageUInt8(320, 240);
        scaledFrame = new ImageUInt8(320, 240);
    }

    public void setSourceSize(int sourceWidth, int sourceHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        scaleX = this.sourceWidth / 320f;
        scaleY = this.sourceHeight / 240f;
    }

    private static int pixelAt(int x, int y) {
        int idx = 320 * y + x;
        return grayFrame[idx] & 255;
    }

    // Squared gradient magnitude at (x, y) using a 3/10 weighted 3x3 kernel
    public static long gradientEnergy(float x, float y) {
        // Reads the eight neighbours with no bounds check, so x must lie in 1..318 and y in
        // 1..238; isNearBorder flags points outside a margin one pixel stricter. Each component is
        // at most 4080 in magnitude, so the sum of squares fits in an int.
        int xFrom = (int)x;
        int yFrom = (int)y;
        int pixel1 = pixelAt(xFrom - 1, yFrom - 1);
        int pixel2 = pixelAt(xFrom, yFrom - 1);
        int pixel3 = pixelAt(xFrom + 1, yFrom - 1);
        int pixel4 = pixelAt(xFrom - 1, yFrom);
        int pixel6 = pixelAt(xFrom + 1, yFrom);
        int pixel7 = pixelAt(xFrom - 1, yFrom + 1);
        int pixel8 = pixelAt(xFrom, yFrom + 1);
        int pixel9 = pixelAt(xFrom + 1, yFrom + 1);
        int dy = (pixel7 + pixel9 - pixel1 - pixel3) * 3 + (pixel8 - pixel2) * 10;
        int dx = (pixel9 + pixel3 - pixel1 - pixel7) * 3 + (pixel6 - pixel4) * 10;
        return dx * dx + dy * dy;
    }

    public static boolean isNearBorder(int x, int y) {
        return x < 2 || x > 317 || y < 2 || y > 237;
    }
}
