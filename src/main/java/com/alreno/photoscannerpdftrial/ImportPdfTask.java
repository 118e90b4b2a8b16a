/*
 * Turns the file at the first argument into JPEG pages of the current document through the
 * org.vudroid codec classes. Each page is rendered to a bitmap and saved as NNN.jpg with a
 * thNNN.jpg thumbnail in documentPath. It is copied to savePagesPath when no SD card is mounted,
 * then appended to the shared page list. Progress goes to the progress bar as a percentage. On
 * finish the UI thread rebuilds the gallery adapter, scrolls to the last page, updates the
 * selected document's position, thumbnail and date, and closes the dialogs. Any exception stops
 * the import and leads to an error toast.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.vudroid.core.a.b;
import org.vudroid.core.a.c;
import org.vudroid.pdfdroid.codec.a;

public class ImportPdfTask extends AsyncTask<String, Integer, Void> {
    final GalleryView gallery;
    /**
     * Set in the background on any exception and read in onImportFinished to decide on the error
     * toast.
     */
    boolean failed;

    public ImportPdfTask(GalleryView view)
    {
        gallery =view;
    }

    protected Void importPdf(String... arg0)
    {
        // New pages are numbered after the existing ones: with 3 pages already present the import
        // writes 003.jpg, 004.jpg and so on.
        int startIndex=GalleryView.pageList.size();
        FileOutputStream fos=null;
        try {
            a alphaBetaPDF = new a();
            b pdfDoc = alphaBetaPDF.a(arg0[0]);

            int pdfPageCount=pdfDoc.a();

            // Opens the name of the first new page; the loop closes fos and reopens the same name
            // before writing, so fos is never null when closed there.
            fos=new FileOutputStream(GalleryView.documentPath + String.format("%03d.jpg", startIndex));

            c page = pdfDoc.a(0);

            int pageWidth = page.a();
            int pageHeight = page.b();
            // zoom is estimated from the first page's area (float division)
            final int estimatedZoom = 8700867;
            final int currentZoom = pageHeight * pageWidth;
            final float startZoom = 4.0f;
            gallery.zoomLevel = startZoom;
            // The division is done in float before sqrt: a 1000x1000 page gives 8.700867, so
            // zoom is about 2.95. An area larger than 8700867 gives a zoom below 1.
            gallery.zoomLevel = (float) Math.sqrt((float) estimatedZoom / currentZoom);
            Log.e("ESTIMATED", Float.toString(gallery.zoomLevel));

            // Doubles as a continue flag: the page loop stops early once pdfSaved becomes false,
            // and onImportFinished resets it.
            gallery.pdfSaved=true;

            // i is the target file and list index, and i - startIndex the source page index.
            for(int i=startIndex;i<(pdfPageCount+startIndex) && gallery.pdfSaved;i++)
            {
                // The zoom found for the first page is reused for every later page, including any
                // reduction made by earlier retries.
                page = pdfDoc.a(i-startIndex);
                pageWidth = page.a();
                pageHeight = page.b();
                boolean bitmapFilled = false;
                Bitmap bitmap=null;
                // retry rendering with a lower zoom until it fits into memory
                while(!bitmapFilled) {
                    try {
                        // Rendered at zoomLevel times the page size; the slice is the whole page
                        // (bounds are fractions of the page).
                        bitmap = page.a((int) (pageWidth * gallery.zoomLevel), (int) (pageHeight * gallery.zoomLevel), new RectF(0, 0, 1, 1));
                        bitmapFilled=true;
                    }
                    catch (OutOfMemoryError e) {
                        if(bitmap!=null)
                        {
                            bitmap.recycle();
                        }
                        System.gc();
                        // Each out-of-memory error lowers the zoom by 0.5 for this and all later
                        // pages; from 2.95 it goes to 2.45, then 1.95, retrying each time.
                        gallery.zoomLevel-=0.5f;
                        Log.e("CORRECTION", Float.toString(gallery.zoomLevel));
                    }
                }

                if(bitmap!=null) {

                    fos.close();
                    fos = new FileOutputStream(GalleryView.documentPath + String.format("%03d.jpg", i));

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    fos.flush();


                    // The thumbnail keeps the aspect ratio at 1.5 times thumbWidthPx: with
                    // thumbWidthPx 200, a 1600x2000 render gives ratio 0.1875 and a 300x375
                    // thumbnail.
                    float ratio=(float) GalleryView.thumbWidthPx/bitmap.getWidth();
                    ratio=ratio*1.5f;

                    final int thumbW = (int)(bitmap.getWidth() * ratio);
                    final int thumbH = (int)(ratio * bitmap.getHeight());

                    Bitmap thumbImage = Bitmap.createScaledBitmap(bitmap, thumbW, thumbH, false);



                    // Thumbnail write errors are only logged; the page is still added with its
                    // thumbnail path.
                    try {
                        String destThumbPath=GalleryView.documentPath+String.format("th%03d.jpg",i);
                        FileOutputStream thumbStream = new FileOutputStream(destThumbPath);
                        thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
                        thumbStream.flush();
                        thumbStream.close();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }

                    String destSavePagesPath=GalleryView.savePagesPath + String.format("%03d.jpg", i);
                    // Without a mounted SD card the full-size page is also copied into
                    // savePagesPath after creating its parent folders; a failed copy is only
                    // logged.
                    if (!GalleryView.sdCardMounted) {
                        File from = new File(GalleryView.documentPath + String.format("%03d.jpg", i));

                        File to = new File(destSavePagesPath);
                        to.getParentFile().mkdirs();

                        try {
                            gallery.copyFile(from, to);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // get(i) right after add relies on the list size staying equal to i, which
                    // holds because exactly one page is added per written index from startIndex
                    // on.
                    GalleryView.pageList.add(new ScanPage(i, GalleryView.documentPath + String.format("%03d.jpg",i), GalleryView.documentPath + String.format("th%03d.jpg",i)));

                    GalleryView.pageList.get(i).loadBitmap(GalleryView.thumbWidthPx, GalleryView.thumbHeightPx);
                    // Both bitmaps are recycled once the ScanPage has loaded its own thumbnail, so
                    // only one rendered page is held at a time.
                    bitmap.recycle();
                    thumbImage.recycle();
                    System.gc();
                }

                // Integer percentage of pages done: page 2 of 8 gives 2*100/8 = 25. With zero
                // pages the loop never runs, so there is no division by zero.
                gallery.progressPercent=(i+1-startIndex)*100/pdfPageCount;
                publishProgress(gallery.progressPercent);

            }

            fos.close();
        }
        catch (Exception e) {
            failed = true;
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }

        // Updated even after a failure, so pages imported before it are still counted.
        GalleryView.pageCount=GalleryView.pageList.size();

        return null;
    }

    /**
     * Runs on the UI thread after importPdf. The adapter is rebuilt before the scroll is posted,
     * and pageCount from the background step picks the last page whose thumbnail represents the
     * document.
     */
    protected void onImportFinished(Void aVoid)
    {
        super.onPostExecute(aVoid);
        gallery.pdfSaved =false;
        if(gallery.confirmDialog!=null && gallery.confirmDialog.isShowing())
        {
            gallery.confirmDialog.cancel();
        }

        GalleryView.pageAdapter = new GalleryAdapter(gallery, gallery.getContext(), R.layout.galleryitem, GalleryView.pageList);
        gallery.pageListView.setAdapter(GalleryView.pageAdapter);

        // Posted instead of called directly, so the selection runs in a later UI-thread pass after
        // setAdapter.
        Runnable goToLast=new ScrollToLastRunnable(this);

        MainScreen.galleryView.pageListView.post(goToLast);

        if(GalleryView.helloScreenView.getVisibility()==View.VISIBLE)
        {
            GalleryView.helloScreenView.setVisibility(View.INVISIBLE);
        }

        // The document position becomes the new page count; with no pages the image path,
        // thumbnail and date keep their old values.
        GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setPosition(GalleryView.pageCount);

        if(GalleryView.pageCount>0) {
            // The last page's thumbnail stands for the document, and that file's modification time
            // becomes its date text.
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount-1));
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).decodeThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date((new File(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount-1))).lastModified()).toString());
        }

        MainScreen.galleryView.listenerEnabled=true;
        gallery.pageListView.setVisibility(View.VISIBLE);
        gallery.progressPercent=0;
        gallery.pdfProgressBar.setProgress(gallery.progressPercent);
        gallery.progressAlert.cancel();
        if(gallery.renameDialog!=null && gallery.renameDialog.isShowing())
        {
            gallery.renameDialog.cancel();
        }
        if (failed)
            gallery.showToastText(gallery.getContext().getString(R.string.messageNullStringPath), Gravity.CENTER, Toast.LENGTH_LONG);
    }

    /**
     * Runs on the UI thread with the single percentage passed to publishProgress.
     */
    protected void updateProgress(Integer... params)
    {
        super.onProgressUpdate(params);
        gallery.pdfProgressBar.setProgress(params[0]);
    }

    @Override
    protected Void doInBackground(String... params)
    {
        return importPdf(params);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        onImportFinished(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // An interstitial is shown only if one is loaded and either ads are not allowed or OCR is
        // not ready; another is requested right after.
        if((!MainScreen.adsAllowed || !MainScreen.ocrReady) && MainScreen.interstitialAd!=null && MainScreen.interstitialAd.isLoaded()){
            MainScreen.interstitialAd.show();
            gallery.loadInterstitialAd();
        }
        gallery.showPdfGenerationDialog(R.string.messagePDFimportTitle);
    }

    @Override
    protected void onProgressUpdate(Integer... params)
    {
        updateProgress(params);
    }
}
