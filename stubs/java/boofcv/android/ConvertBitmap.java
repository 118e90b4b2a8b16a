// Stand-in for outside code: boofcv.android.ConvertBitmap (BoofCV's Android module, not served for 0.19).
// Only the call the app makes: a Bitmap to an 8-bit grey image, grey = (r + g + b) / 3 as BoofCV does.
package boofcv.android;

import android.graphics.Bitmap;

import boofcv.struct.image.ImageUInt8;

public class ConvertBitmap {
    /**
     * Converts the bitmap to grey. A null or wrongly sized output is (re)created; storage is not needed
     * here and may be null.
     */
    public static ImageUInt8 bitmapToGray(Bitmap input, ImageUInt8 output, byte[] storage) {
        int width = input.getWidth();
        int height = input.getHeight();
        if (output == null) {
            output = new ImageUInt8(width, height);
        } else if (output.width != width || output.height != height) {
            output.reshape(width, height);
        }
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            input.getPixels(row, 0, width, 0, y, width, 1);
            int index = output.startIndex + y * output.stride;
            for (int x = 0; x < width; x++) {
                int c = row[x];
                int sum = ((c >> 16) & 0xff) + ((c >> 8) & 0xff) + (c & 0xff);
                output.data[index++] = (byte) (sum / 3);
            }
        }
        return output;
    }
}
