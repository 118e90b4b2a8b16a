/*
 * Stores the name, source image path and derived PDF path in static fields, then starts a
 * PdfShareTask on the thread pool, which reads them.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.GalleryView;

import java.io.File;

public class PdfExporter {
    static String imagePath;
    static String pdfPath;
    static String fileName;

    public static void exportPdf(String suggestedFilename, String _imagePath, Bitmap bmp){
        File recentDirectory = new File(GalleryView.recentPagesPath);
        if(!recentDirectory.exists())
            recentDirectory.mkdirs();

        fileName = suggestedFilename;
        imagePath = _imagePath;
        // For example, recentPagesPath + "scan" + ".pdf"; a new export overwrites these fields.
        pdfPath = GalleryView.recentPagesPath+fileName+".pdf";

        new PdfShareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bmp);
    }

}
