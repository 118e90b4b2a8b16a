/*
 * Builds a one-page PDF on a worker thread using the same page size, orientation, margin, rotation
 * and watermark rules as PdfCreateTask. onPreExecute shows filterProgressBar, doInBackground runs
 * buildPdf with the Bitmap passed to execute, and onPostExecute hides the bar. If buildFailed is
 * set it shows an error; otherwise it picks showSavedPdf or shareSavedPdf depending on whether
 * saveRequest is null. Both result paths register the PDF with the media scanner before acting on
 * it.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.ShareDocumentActivity;
import com.alreno.photoscannerpdftrial.SingleFileScanner;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Single-page counterpart of PdfCreateTask. It writes PdfExporter.imagePath into
 * PdfExporter.pdfPath, then sends the file straight to the app held in GalleryView.resolveInfo,
 * or, when started by DocumentNameGenerator.savePage, reports the saved file.
 */
class PdfShareTask extends AsyncTask<Bitmap, Void, Void> {

    /** Set when the page is saved into a folder rather than shared. */
    final DocumentNameGenerator saveRequest;

    /**
     * Written only in buildPdf on the worker thread and read in onPostExecute, which AsyncTask
     * runs after doInBackground returns.
     */
    private boolean buildFailed;

    PdfShareTask() {
        // The share form used by PdfExporter: a null saveRequest makes onPostExecute take
        // shareSavedPdf.
        this(null);
    }

    PdfShareTask(DocumentNameGenerator saveRequest) {
        this.saveRequest = saveRequest;
    }

    protected Void buildPdf(Bitmap... prams) {
        // The outer catch takes any Exception, including one from pdfDocument.close(), so nothing
        // thrown here reaches doInBackground.
        try {
            // Document and I/O errors are caught here, so the close call below still runs after
            // them.
            try {
                // GalleryView.pdfDocument, pdfWriter, pdfPageSize and temp.jpg are shared with
                // PdfCreateTask. Because this task runs on THREAD_POOL_EXECUTOR, the two must not
                // run at the same time.
                GalleryView.pdfDocument = new Document();
                // PdfExporter.pdfPath must be set before the task starts; opening the stream
                // creates or truncates that file.
                GalleryView.pdfWriter = PdfWriter.getInstance(GalleryView.pdfDocument, new FileOutputStream(PdfExporter.pdfPath));

                // A pageSizeMode outside 1 to 10 keeps whatever GalleryView.pdfPageSize held from
                // an earlier run.
                switch (GalleryView.pageSizeMode) {
                    case 1: GalleryView.pdfPageSize = PageSize.A3; break;
                    case 2: GalleryView.pdfPageSize = PageSize.A4; break;
                    case 3: GalleryView.pdfPageSize = PageSize.A5; break;
                    case 4: GalleryView.pdfPageSize = PageSize.B4; break;
                    case 5: GalleryView.pdfPageSize = PageSize.B5; break;
                    case 6: GalleryView.pdfPageSize = PageSize.LETTER; break;
                    case 7: GalleryView.pdfPageSize = PageSize.POSTCARD; break;
                    case 8: GalleryView.pdfPageSize = PageSize.EXECUTIVE; break;
                    case 9: GalleryView.pdfPageSize = PageSize.LEGAL; break;
                    case 10: GalleryView.pdfPageSize = PageSize.TABLOID; break;
                }

                switch(GalleryView.pageFormat){
                    case 1: GalleryView.pdfPageSize = GalleryView.pdfPageSize; break;
                    // rotate() swaps width and height, turning the page to landscape.
                    case 2: GalleryView.pdfPageSize = GalleryView.pdfPageSize.rotate(); break;
                }

                Image image = Image.getInstance(PdfExporter.imagePath);
                image.scaleToFit(GalleryView.pdfPageSize.getWidth(), GalleryView.pdfPageSize.getHeight());
                image.setAlignment(1);

                Rectangle header = new Rectangle(image.getHeight(), image.getWidth());

                GalleryView.pdfDocument.open();
                PdfContentByte canvas = GalleryView.pdfWriter.getDirectContent();

                GalleryView.pdfDocument.setPageSize(GalleryView.pdfPageSize);

                int pageMargin1 = 0, pageMargin2 = 0;
                pageMargin1 = (int)GalleryView.pdfPageSize.getWidth(); //page m x
                pageMargin2 = (int)GalleryView.pdfPageSize.getHeight();          //page m y

                switch(GalleryView.marginMode){
                    // For LETTER, 0.90 * 612 = 550.8, which truncates to 550 points.
                    case 1: pageMargin1 = (int)(0.90f*GalleryView.pdfPageSize.getWidth());
                        pageMargin2 = (int)(0.90f*GalleryView.pdfPageSize.getHeight());
                        break;
                    case 2: pageMargin1 = (int)(GalleryView.pdfPageSize.getWidth()*0.80f);
                        pageMargin2 = (int)(GalleryView.pdfPageSize.getHeight()*0.80f);
                        break;
                }

                Rect drawRect = new Rect(0, 0, pageMargin1, pageMargin2);

                // This document gets exactly one page.
                GalleryView.pdfDocument.newPage();

                // Used as-is unless compressFlag is on, in which case the page content comes from
                // the Bitmap argument instead of imagePath.
                Image canvasImage = Image.getInstance(PdfExporter.imagePath);
                if(GalleryView.compressFlag){
                    // These writes persist in the static EditModeView.bitmapOptions and apply to
                    // any later decode that uses it.
                    EditModeView.bitmapOptions.inSampleSize = 3;
                    EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                    File recentDirectory = new File(GalleryView.recentPagesPath);

                    if(!recentDirectory.exists()){
                        recentDirectory.mkdirs();
                    }

                    FileOutputStream outStream = new FileOutputStream(GalleryView.recentPagesPath+"temp.jpg");

                    switch(GalleryView.jpegQuality){
                        // prams[0] is the Bitmap passed to executeOnExecutor, so it must be
                        // non-null when compressFlag is on; the JPEG written is reloaded at once
                        // from temp.jpg.
                        case 90:    prams[0].compress(Bitmap.CompressFormat.JPEG, 90, outStream); break;
                        case 50:    prams[0].compress(Bitmap.CompressFormat.JPEG, 50, outStream); break;
                    }

                    outStream.flush();
                    outStream.close();

                    canvasImage = Image.getInstance(GalleryView.recentPagesPath+"temp.jpg");
                    // 9 is the highest deflate level iText accepts.
                    canvasImage.setCompressionLevel(9);
                }
                // Uses the same rotation rule as PdfCreateTask: an image whose orientation
                // disagrees with pageFormat is turned, and its height and width are passed swapped.
                if(GalleryView.pageSize==1){
                    if(GalleryView.pageFormat==1){
                        if(canvasImage.getHeight()<canvasImage.getWidth()) {

                            canvasImage.setRotationDegrees(-90.0F);
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getHeight(), (int)canvasImage.getWidth(), false, drawRect);

                        } else{
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getWidth(), (int)canvasImage.getHeight(), false, drawRect);
                        }
                    } if(GalleryView.pageFormat==2){
                        if(canvasImage.getHeight()>canvasImage.getWidth()) {

                            canvasImage.setRotationDegrees(90.0F);
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getHeight(), (int)canvasImage.getWidth(), false, drawRect);
                        }   else{
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getWidth(), (int)canvasImage.getHeight(), false, drawRect);
                        }
                    }
                } else{
                    drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                    EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getWidth(), (int)canvasImage.getHeight(), false, drawRect);
                }

                GalleryView.pdfDocument.setPageSize(GalleryView.pdfPageSize);

                // scaleToFit keeps the aspect ratio within the margin box, and the position below
                // centers the image using the size fitRect left in drawRect.
                canvasImage.scaleToFit(pageMargin1, pageMargin2);
                canvasImage.setAbsolutePosition((GalleryView.pdfPageSize.getWidth() - drawRect.width()) / 2, (GalleryView.pdfPageSize.getHeight() - drawRect.height()) / 2);
                GalleryView.pdfDocument.add((Element) canvasImage);

                // Adds the same two text lines as PdfCreateTask when adsAllowed is false.
                if(!MainScreen.adsAllowed) {
                    Font helvetica21 = new Font(2, 21.0F);
                    Phrase fullText = new Phrase("PDF Scanner FREE", helvetica21);
                    Phrase watermarkText = new Phrase("***Trial Version***", helvetica21);
                    ColumnText.showTextAligned(canvas, 2, fullText, GalleryView.pdfPageSize.getWidth(), 40.0F, 0.0F);
                    ColumnText.showTextAligned(canvas, 2, watermarkText, GalleryView.pdfPageSize.getWidth(), 17.0F, 0.0F);
                }
            } catch (DocumentException dex) {
                // The flag makes onPostExecute show an error toast and skip both sharing and
                // saving.
                buildFailed = true;
                System.err.println(dex.getMessage());
            } catch (IOException ioe) {
                buildFailed = true;
                System.err.println(ioe.getMessage());
            }
            GalleryView.pdfDocument.close();
        } catch (Exception e) { buildFailed = true; e.printStackTrace(); }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Each onPostExecute path hides this bar again.
        ShareDocumentActivity.filterProgressBar.setVisibility(View.VISIBLE);
    }

    protected void shareSavedPdf(Void aVoid) {
        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);

        // The scanner object is the connection's client and receives the connection before
        // connect(), which returns immediately; the scan proceeds through the connection's
        // callbacks.
        SingleFileScanner sfs = new SingleFileScanner(PdfExporter.pdfPath);
        MediaScannerConnection msc = new MediaScannerConnection(ShareDocumentActivity.instance, sfs);
        sfs.setConnection(msc);
        msc.connect();

        File file = new File(PdfExporter.pdfPath);

        if(file!=null){
            Intent intentSend = new Intent(Intent.ACTION_SEND);
            intentSend.setType("*/*");

            Uri path = Uri.fromFile(file);
            intentSend.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@gmail.com"});
            // The subject line is the export's file name, without the ".pdf" extension.
            intentSend.putExtra(Intent.EXTRA_SUBJECT, PdfExporter.fileName);
            intentSend.putExtra(Intent.EXTRA_TEXT, "");
            intentSend.putExtra(Intent.EXTRA_STREAM, path);
            MainScreen.sessionCount=1;
            // Records the shared PDF's path on the edit view.
            MainScreen.editModeView.pdfFileName = PdfExporter.pdfPath;

            // Setting the class name sends the intent straight to the activity stored in
            // GalleryView.resolveInfo with no chooser, so resolveInfo must already be set.
            intentSend.setClassName(GalleryView.resolveInfo.activityInfo.packageName, GalleryView.resolveInfo.activityInfo.name);
            ShareDocumentActivity.instance.startActivity(intentSend);

            // moveMode 1 also offers a viewer chooser after the send.
            if(GalleryView.moveMode == 1){
                Intent intentView = new Intent(Intent.ACTION_VIEW);
                intentView.setDataAndType(path, "application/pdf");
                intentView.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                ShareDocumentActivity.instance.startActivity(Intent.createChooser(intentView, ShareDocumentActivity.instance.getString(R.string.openPDF)));
            }
        }
        else {
            Toast toast = Toast.makeText(ShareDocumentActivity.instance, "Error 1", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected Void doInBackground(Bitmap... voids) {
        return buildPdf(voids);
    }

    /**
     * Reached only when saveRequest is non-null, so the onPageSaved check below cannot see a null
     * saveRequest.
     */
    protected void showSavedPdf(Void aVoid) {
        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);

        SingleFileScanner sfs = new SingleFileScanner(PdfExporter.pdfPath);
        MediaScannerConnection msc = new MediaScannerConnection(ShareDocumentActivity.instance, sfs);
        sfs.setConnection(msc);
        msc.connect();

        if (GalleryView.moveMode == 1) {
            Intent intentView = new Intent(Intent.ACTION_VIEW);
            intentView.setDataAndType(Uri.fromFile(new File(PdfExporter.pdfPath)), "application/pdf");
            intentView.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ShareDocumentActivity.instance.startActivity(Intent.createChooser(intentView, ShareDocumentActivity.instance.getString(R.string.openPDF)));
        }

        Toast toast = Toast.makeText(ShareDocumentActivity.instance, ShareDocumentActivity.instance.getString(R.string.messageForSuccSavePDFinSD) + PdfExporter.pdfPath, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // The optional callback runs on the main thread after the toast, only on a successful
        // save.
        if (saveRequest.onPageSaved != null)
            saveRequest.onPageSaved.run();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // On failure the bar is hidden and no media scan, share or save report takes place.
        if (buildFailed) {
            ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);
            Toast toast = Toast.makeText(ShareDocumentActivity.instance, "Error 1", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        if (saveRequest != null)
            showSavedPdf(aVoid);
        else
            shareSavedPdf(aVoid);
    }
}
