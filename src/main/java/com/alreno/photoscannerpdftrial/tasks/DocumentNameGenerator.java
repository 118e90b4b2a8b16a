package com.alreno.photoscannerpdftrial.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Saves PDFs into a chosen folder: the whole open document through PdfCreateTask, or one page
 * through PdfShareTask, which then reports the saved file instead of sending it. The directory
 * must end with a separator.
 */
public class DocumentNameGenerator {

    String directory;
    String fileName;
    String outputPath;
    int progress;
    boolean shareOnFinish;
    /** Run on the UI thread once a single page has been written; may be null. */
    Runnable onPageSaved;

    public void saveDocument(String dir, String name) {
        directory = dir;
        fileName = name;
        shareOnFinish = true;
        new PdfCreateTask(this).execute();
    }

    public void savePage(String dir, Bitmap bitmap, String sourcePath, String name, Runnable onSaved) {
        directory = dir;
        fileName = name;
        outputPath = dir + name + ".pdf";
        onPageSaved = onSaved;
        PdfExporter.fileName = name;
        PdfExporter.imagePath = sourcePath;
        PdfExporter.pdfPath = outputPath;
        new PdfShareTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
    }
}
