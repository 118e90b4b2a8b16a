/*
 * Downsamples a camera frame into a caller-supplied byte buffer by nearest-neighbour sampling.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

public class FrameResizer {

    /**
     * 3x3 weights of 1/16, 1/8 and 1/4 that sum to 1.
     */
    static float[] kernel = new float[9];
    static {
        kernel[0] = 0.0625f;
        kernel[1] = 0.125f;
        kernel[2] = 0.0625f;
        kernel[3] = 0.125f;
        kernel[4] = 0.25f;
        kernel[5] = 0.125f;
        kernel[6] = 0.0625f;
        kernel[7] = 0.125f;
        kernel[8] = 0.0625f;
    }

    int[] sampleIndex = new int[9];

    public void resizeNearest(int originalFrameWidth, int originalFrameHeight, int newWidth, int newHeight, byte[] original, byte[] result) {
        float scaleX = (float)originalFrameWidth / newWidth;
        float scaleY = (float)originalFrameHeight / newHeight;
        int k = 0;

        int idxOriginalPixel;
        for(int y = 0; y < newHeight; ++y) {
            for(int x = 0; x < newWidth; ++x) {
                // For 640x480 to 320x240 both scales are 2, so (3, 1) maps to 1*2*640 + 3*2 =
                // 1286, which is row 2, column 6. Only the first width*height source bytes are
                // read. result needs newWidth*newHeight bytes.
                idxOriginalPixel = (int)((float)y * (scaleY * (float)originalFrameWidth) + (float)x * scaleX);
                result[k++] = original[idxOriginalPixel];
            }
        }
    }
}
