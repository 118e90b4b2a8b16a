/*
 * Holds one JPG export: export stores the bitmap and source path, builds outputPath as dir +
 * fileName + ".jpg", then starts a TrialWatermarkTask that reads them.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.graphics.Bitmap;

public class JpgExportRequest {

    Bitmap bitmap;
    String sourcePath;
    String outputPath;

    public void export(String dir, String fileName, Bitmap bitmap, String sourcePath){
        this.bitmap=bitmap;
        this.sourcePath=sourcePath;
        outputPath=dir+fileName+".jpg";
        new TrialWatermarkTask(this).execute();
    }
}
