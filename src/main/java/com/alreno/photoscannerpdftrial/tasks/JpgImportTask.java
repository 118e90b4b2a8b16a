/*
 * Imports JPEG files into the selected document on a background thread.
 * GalleryImporter.startImport stores the paths and starts this task; onPreExecute shows the
 * progress dialog, and doInBackground decodes each path, writes a full-size page, a thumbnail and
 * a copy under savePagesPath, then appends a ScanPage to the shared GalleryView.pageList. Each
 * progress step calls the owner's refreshGallery on the UI thread. onPostExecute rebuilds the
 * adapter over pageList, updates the document entry, closes the dialog and clears
 * importInProgress. State moves through static fields of GalleryView, MainScreen and EditModeView,
 * not through method arguments.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.GalleryAdapter;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.PhotoItem;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.ScanPage;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Objects;

public class JpgImportTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Supplies the path list and the progress value, and receives the refreshGallery calls.
     */
    final GalleryImporter owner;

    public JpgImportTask(GalleryImporter owner) {
        this.owner = owner;
    }

    /**
     * Runs on the UI thread before doInBackground and opens the import progress dialog.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        MainScreen.galleryView.showPdfGenerationDialog(R.string.messageJPGimportTitle);
    }

    protected Void doInBackground(Void... params) {
        int i, initPageCount;
        FileOutputStream out = null;
        // The loop below continues only while importInProgress is true. It is set true here and reset
        // to false in onPostExecute.
        MainScreen.galleryView.importInProgress = true;
        // j is the number of paths requested; progress is measured against it, whether or not a
        // path turns into a page.
        int j = owner.paths.size();
        // The first update of 0 resets the bar and triggers an early refreshGallery.
        publishProgress(new Integer[]{Integer.valueOf(0)});
        // Page numbers continue from the current page count: with 4 existing pages and 3 paths,
        // files are numbered 004 to 006, and the path index is i - initPageCount.
        initPageCount = GalleryView.pageList.size();
        for (i = initPageCount; i < initPageCount + j && MainScreen.galleryView.importInProgress; i++) {
            // The ending is compared without regard to case, so "photo.JPG" is taken; "photo.jpeg"
            // is skipped without a page or a progress update.
            if (owner.paths.get(i - initPageCount) != null && ((String) owner.paths.get(i - initPageCount)).toLowerCase().endsWith("jpg")) {
                try {
                    // Opening the stream creates or truncates documentPath + "%03d.jpg" before the
                    // source is decoded.
                    String fileName = new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("%03d.jpg", i)).toString();
                    out = new FileOutputStream(fileName);
                    // These decode options are static and shared with EditModeView, so they are
                    // reset to ARGB_8888 and full size before each file.
                    EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    EditModeView.bitmapOptions.inSampleSize = 1;
                    Bitmap bm = null;
                    // At most four decode attempts. After each OutOfMemoryError inSampleSize
                    // doubles (1, 2, 4, 8), so the last try reads an eighth of the width and
                    // height; a null result with no error retries at the same size.
                    int ii = 0;
                    // retry with a larger sample size after running out of memory
                    while (ii < 4 && bm == null) {
                        try {
                            bm = BitmapFactory.decodeFile((String) owner.paths.get(i - initPageCount), EditModeView.bitmapOptions);
                        } catch (OutOfMemoryError e) {
                            EditModeView.bitmapOptions.inSampleSize *= 2;
                        }
                        ii++;
                    }
                    if (bm != null) {
                        // The stream opened before decoding is closed, and the same file is
                        // reopened and truncated before the re-encoded JPEG goes in.
                        out.close();
                        fileName = new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("%03d.jpg", i)).toString();
                        out = new FileOutputStream(fileName);
                        // The decoded pixels are re-encoded at quality 100; the source file's
                        // bytes are not copied.
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                        // The thumbnail is 1.5 times thumbWidthPx wide, aspect kept: for
                        // thumbWidthPx 200 and a 4000 x 3000 image, scale is 0.075, giving 300 x
                        // 225.
                        float scale = (((float) GalleryView.thumbWidthPx) / ((float) bm.getWidth())) * 1.5f;
                        Bitmap out2 = Bitmap.createScaledBitmap(bm, (int) (((float) bm.getWidth()) * scale), (int) (((float) bm.getHeight()) * scale), false);
                        // A failed thumbnail write is logged, and the page is still added.
                        try {
                            FileOutputStream outTh = new FileOutputStream(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", new Object[]{Integer.valueOf(i)})).toString());
                            out2.compress(Bitmap.CompressFormat.JPEG, 100, outTh);
                            outTh.flush();
                            outTh.close();
                        } catch (FileNotFoundException e2) {
                            e2.printStackTrace();
                        } catch (IOException e3) {
                            e3.printStackTrace();
                        }
                        // The full-size page is also copied to savePagesPath under the same
                        // number, with the folder created first; a failed copy is only logged.
                        fileName = new StringBuilder(String.valueOf(GalleryView.savePagesPath)).append(String.format("%03d.jpg", new Object[]{Integer.valueOf(i)})).toString();
                        File sourceFile = new File(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("%03d.jpg", new Object[]{Integer.valueOf(i)})).toString());
                        File destFile = new File(fileName);
                        File fileDir = new File(GalleryView.savePagesPath);
                        if (!fileDir.exists()) {
                            fileDir.mkdirs();
                        }
                        try {
                            MainScreen.galleryView.copyFile(sourceFile, destFile);
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                        // Appended from the background thread to the static pageList, which
                        // refreshGallery copies on the UI thread.
                        GalleryView.pageList.add(new ScanPage(i, new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("%03d.jpg", new Object[]{Integer.valueOf(i)})).toString(), new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", new Object[]{Integer.valueOf(i)})).toString()));
                        ((ScanPage) GalleryView.pageList.get(GalleryView.pageList.size() - 1)).loadBitmap(GalleryView.thumbWidthPx, GalleryView.thumbHeightPx);
                        // The decoded image and its thumbnail are freed before the next file is
                        // read.
                        bm.recycle();
                        out2.recycle();
                        System.gc();
                    }
                    // The multiply comes before the integer division: the second of 4 paths gives
                    // 2 * 100 / 4 = 50. It is reported even when decoding gave no bitmap.
                    owner.progress = ((i + 1) - initPageCount) * 100;
                    owner.progress /= j;
                    publishProgress(new Integer[]{Integer.valueOf(owner.progress)});
                    // Closes this path's stream; after a successful decode it is the reopened one.
                    out.close();
                } catch (Exception e5) {
                    e5.printStackTrace();
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e6) {
                            e6.printStackTrace();
                        }
                    }
                }
                // pageCount follows the list size, not i, so a path that yields no page does not
                // raise it.
                GalleryView.pageCount = GalleryView.pageList.size();
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread for each publishProgress, moving the bar and showing the pages added
     * so far.
     */
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        GalleryView.pdfProgressBar.setProgress(values[0].intValue());
        owner.refreshGallery();
    }

    /**
     * Runs on the UI thread once the loop ends, whether it ran to the last path or
     * importInProgress stopped it.
     */
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Unlike refreshGallery, the final adapter wraps pageList itself, as the loop no longer
        // adds to it.
        GalleryView.pageAdapter = new GalleryAdapter(Objects.requireNonNull(MainScreen.galleryView),  MainScreen.galleryView.getContext(), R.layout.galleryitem, GalleryView.pageList);
        MainScreen.galleryView.pageListView.setAdapter(GalleryView.pageAdapter);
        MainScreen.galleryView.pageListView.post(new ImportSelectLastRunnable(this));

        if(GalleryView.helloScreenView.getVisibility() == View.VISIBLE) GalleryView.helloScreenView.setVisibility(View.INVISIBLE);

        ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setPosition(GalleryView.pageCount);
        // The thumbnail is the last page's: with 6 pages, documentPath + "th005.jpg".
        if (GalleryView.pageCount > 0) {
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setImagePath(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", GalleryView.pageCount - 1)).toString());
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).decodeThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setDateText(new Date(new File(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", (GalleryView.pageCount - 1))).toString()).lastModified()).toString());
        }
        MainScreen.galleryView.listenerEnabled = true;

        // Made visible here whatever its current state.
        MainScreen.galleryView.pageListView.setVisibility(View.VISIBLE);

        // Reset so the bar starts at 0 for the next import.
        owner.progress = 0;
        GalleryView.pdfProgressBar.setProgress(owner.progress);
        GalleryView.progressAlert.cancel();
        // Cleared only after the gallery and the dialog have been updated.
        MainScreen.galleryView.importInProgress = false;

        // Any confirm or rename dialog that is still showing is closed.
        if (MainScreen.galleryView.confirmDialog != null) {
            if (MainScreen.galleryView.confirmDialog.isShowing()) {
                MainScreen.galleryView.confirmDialog.cancel();
            }
        }
        if (MainScreen.galleryView.renameDialog != null) {
            if (MainScreen.galleryView.renameDialog.isShowing()) {
                MainScreen.galleryView.renameDialog.cancel();
            }
        }
    }

}
