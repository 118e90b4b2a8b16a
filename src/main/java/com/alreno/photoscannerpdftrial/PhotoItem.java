/*
 * Holds one gallery or document entry: its name, folder, image path, selection flag, display date
 * text, sort date and position, plus a cached thumbnail. DateComparator and NameComparator sort by
 * the public date and name fields, and FolderListAdapter builds entries for new documents with a
 * null image path. decodeThumbnail fills the thumbnail that getThumbnail returns, so getThumbnail
 * yields null until decodeThumbnail has run.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Date;

public class PhotoItem {
    public String name;
    private String imagePath;
    private boolean selected;
    private String dateText;
    private Bitmap thumbnail;
    public Date date;
    private int position;
    public String folderName;

    public PhotoItem(String photoName, String picPath, String photoDate, Date docDate, int position, String folderName) {
        super();
        this.name = photoName;
        this.selected = false;
        this.dateText = photoDate;
        this.position = position;
        this.imagePath = picPath;
        this.folderName = folderName;
        this.date = docDate;
    }

    /**
     * date stays null with this constructor, so its items must not be passed to DateComparator;
     * folderName is fixed to Recent.
     */
    public PhotoItem(String photoName, String picPath, String photoDate, int position) {
        super();
        this.name = photoName;
        this.selected = false;
        this.dateText = photoDate;
        this.position = position;
        this.imagePath = picPath;
        folderName = "Recent";
    }

    /**
     * Decodes at half resolution in RGB_565, or uses MainScreen.placeholderBitmap when no path is
     * set, then scales to the requested width while keeping the aspect ratio; the height argument
     * is overwritten. Example: a 4000x3000 photo decodes as 2000x1500, and with width 200 it
     * becomes 200x150.
     */
    public Bitmap decodeThumbnail(int width, int height){
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        options.inPurgeable = true;
        options.inScaled = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap source;
        if (imagePath != null)
            source = BitmapFactory.decodeFile(imagePath, options);
        else
            source = MainScreen.placeholderBitmap;
        // decodeFile returns null for a file it cannot read or decode, and the cached thumbnail
        // then becomes null as well.
        if (source != null) {
            float k= (float) width/source.getWidth();
            width= (int) (k* source.getWidth());
            height= (int) (k* source.getHeight());
            bitmap = Bitmap.createScaledBitmap(source, width, height, false);
        }
        thumbnail = bitmap;
        return bitmap;
    }

    public String getName() {
        return name;
    }
    public void setPosition(int p) {
        position = p;
    }

    public void setName(String s) {
        name = s;
    }
    public void setSelected(boolean s) {
        selected = s;
    }
    public void setImagePath(String s){imagePath = s; }

    public boolean isSelected() {
        return selected;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public int getPosition() { return position; }

    public String getFolderName() { return folderName; }

    public Bitmap getThumbnail(){return thumbnail;}
}
