/*
 * Holds one scanned page: its place in the list, the paths of its full image and its thumbnail,
 * and a small in-memory bitmap. Both ways of filling the bitmap give a quarter-size, mutable
 * RGB_565 image. loadBitmap falls back to MainScreen.placeholderBitmap when path is null, and
 * setBitmap does so when it is given null.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ScanPage {
    private int index;
    private String path;
    private String thumbPath;
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap loadBitmap(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inSampleSize = 4;
        options.inMutable = true;
        if (this.path != null) {
            this.bitmap = BitmapFactory.decodeFile(path, options);
        } else
            this.bitmap = MainScreen.placeholderBitmap;
        return bitmap;
    }

    public ScanPage(int index, String path, String thumbPath) {
        this.index = index;
        this.path = path;
        this.thumbPath = thumbPath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null){
            this.bitmap = MainScreen.placeholderBitmap;
        } else {
            // Scales each side to a quarter by integer division, without filtering, so 1001 x 750
            // becomes 250 x 187. The result is then copied into a mutable RGB_565 bitmap.
            this.bitmap = Bitmap .createScaledBitmap(bitmap,bitmap.getWidth()/4,bitmap.getHeight()/4,false).copy(Bitmap.Config.RGB_565,true);
        }
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPageLabel() {
        // Index 0 gives the label "1".
        return Integer.toString(index + 1);
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getIndex() {
        return index;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
