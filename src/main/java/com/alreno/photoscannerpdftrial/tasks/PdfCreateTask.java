/*
 * Builds a multi-page PDF from the scanned pages of the selected gallery document on a background
 * thread, then shows, opens or shares it. onPreExecute renames every page's image and thumbnail
 * path by index and updates the document's list entry. doInBackground runs createPdf, which writes
 * each page image into request.directory + request.fileName + ".pdf" and publishes percent
 * progress. onPostExecute hands the outcome to showResult. The steps share static GalleryView
 * fields (pageList, pdfDocument, pdfWriter, pdfPageSize and the size, margin and format modes) and
 * MainScreen.galleryView.pdfInProgress, which createPdf sets true and which other code can clear
 * to stop the page loop.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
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
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.v;

class PdfCreateTask extends AsyncTask<Void, Integer, Void>{
    /**
     * Supplies fileName, directory and shareOnFinish, and receives outputPath and progress;
     * createPdf writes outputPath and showResult reads it.
     */
    final DocumentNameGenerator request;

    PdfCreateTask(DocumentNameGenerator req) {
        request = req;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        int pgNum=GalleryView.pageList.size();
        for(int i=0; i<pgNum; i++){
            // Each page is named by its list index padded to three digits, so index 0 becomes
            // documentPath + "000.jpg" with thumbnail "th000.jpg", and index 12 becomes "012.jpg".
            // createPdf later reads these paths, and AsyncTask runs onPreExecute before
            // doInBackground.
            GalleryView.pageList.get(i).setPath(GalleryView.documentPath+String.format("%03d"+".jpg",i));
            GalleryView.pageList.get(i).setThumbPath(GalleryView.documentPath+String.format("th%03d"+".jpg", i));
        }

        // The document's cover thumbnail is the last page's thumbnail at index pageCount-1, so
        // pageCount 3 gives "th002.jpg".
        GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(GalleryView.documentPath+String.format("th%03d"+".jpg", GalleryView.pageCount-1));
        // The date is that thumbnail file's lastModified time; File.lastModified returns 0 for a
        // missing file, which shows as the epoch date.
        GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date(new File(GalleryView.documentPath + String.format("th%03d" + ".jpg", GalleryView.pageCount - 1)).lastModified()).toString());

        GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setName(request.fileName);

        MainScreen.galleryView.listenerEnabled=true;

        // The dialog is shown only when a share screen instance exists; updateProgress and
        // showResult test the same instance before touching its widgets.
        if(ShareDocumentActivity.instance != null)
            ShareDocumentActivity.instance.showProgressDialog(R.string.helpPDFGeneration);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onProgressUpdate(Integer... params) {
        // Runs on the main thread with the values passed to publishProgress in createPdf.
        updateProgress(params); }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void updateProgress(Integer... params) {
        super.onProgressUpdate(params);

        if(ShareDocumentActivity.instance != null) {
            // params[0] is the percentage computed in the page loop, from 1 to 100.
            ShareDocumentActivity.progressBar.setProgress(params[0]);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected Void createPdf(Void... nothing) {
        // The page count is read once, before the loop. pageList must hold at least one page,
        // because the first page's image is read before the loop starts.
        int pageNum = GalleryView.pageList.size();

        try {
            File documentDirectory = new File(request.directory);

            if (!documentDirectory.exists()) {
                documentDirectory.mkdirs();
            }

            // The directory is joined to the name without a separator, so it must end with one, as
            // in "/sdcard/Docs/" + "scan" giving "/sdcard/Docs/scan.pdf".
            request.outputPath = request.directory+ request.fileName + ".pdf";

            GalleryView.pdfDocument = new Document();
            // Opening the FileOutputStream creates or truncates the output file here, before any
            // page is written.
            GalleryView.pdfWriter = PdfWriter.getInstance(GalleryView.pdfDocument, new FileOutputStream(request.outputPath));

            // A pageSizeMode outside 1..10 leaves GalleryView.pdfPageSize as the previous run set it.
            switch (GalleryView.pageSizeMode) {
                case 1:
                    GalleryView.pdfPageSize = PageSize.A3;
                    break;
                case 2:
                    GalleryView.pdfPageSize = PageSize.A4;
                    break;
                case 3:
                    GalleryView.pdfPageSize = PageSize.A5;
                    break;
                case 4:
                    GalleryView.pdfPageSize = PageSize.B4;
                    break;
                case 5:
                    GalleryView.pdfPageSize = PageSize.B5;
                    break;
                case 6:
                    GalleryView.pdfPageSize = PageSize.LETTER;
                    break;
                case 7:
                    GalleryView.pdfPageSize = PageSize.POSTCARD;
                    break;
                case 8:
                    GalleryView.pdfPageSize = PageSize.EXECUTIVE;
                    break;
                case 9:
                    GalleryView.pdfPageSize = PageSize.LEGAL;
                    break;
                case 10:
                    GalleryView.pdfPageSize = PageSize.TABLOID;
                    break;
            }

            // pageFormat 2 replaces GalleryView.pdfPageSize with its rotate() result; any other value keeps it as is.
            switch (GalleryView.pageFormat) {
                case 1:
                    GalleryView.pdfPageSize = GalleryView.pdfPageSize;
                    break;
                case 2:
                    // rotate() swaps width and height, so A4 at 595 by 842 points becomes 842 by
                    // 595, a landscape page.
                    GalleryView.pdfPageSize = GalleryView.pdfPageSize.rotate();
                    break;
            }

            Image image = Image.getInstance(GalleryView.pageList.get(0).getPath());
            image.scaleToFit(GalleryView.pdfPageSize.getWidth(), GalleryView.pdfPageSize.getHeight());
            image.setAlignment(1);
            Rectangle header = new Rectangle(image.getHeight(), image.getWidth());

            // The document must be open before the direct content is fetched and before newPage or
            // add is called.
            GalleryView.pdfDocument.open();

            // The direct content layer is where the watermark text is drawn at absolute
            // coordinates on each page.
            PdfContentByte canvas = GalleryView.pdfWriter.getDirectContent();

            // In iText a page size set with setPageSize applies to pages started afterward, which
            // is why it is set again inside the loop.
            GalleryView.pdfDocument.setPageSize(GalleryView.pdfPageSize);

            int pageMargin1 = 0, pageMargin2 = 0;
            // The usable drawing width and height start as the full page extent in points,
            // truncated to int.
            pageMargin1 = (int) GalleryView.pdfPageSize.getWidth(); //page m x
            pageMargin2 = (int) GalleryView.pdfPageSize.getHeight();          //page m y

            // marginMode (the margin setting) 1 keeps 90% of each page extent and marginMode 2 keeps 80%, so
            // (int)(0.80f * 1000) = 800. Any other value uses the full extent.
            switch (GalleryView.marginMode) {
                case 1:
                    // For A4, 0.90 * 595 = 535.5, which truncates to 535 points of width.
                    pageMargin1 = (int) (0.90f * GalleryView.pdfPageSize.getWidth());
                    pageMargin2 = (int) (0.90f * GalleryView.pdfPageSize.getHeight());
                    break;
                case 2:
                    pageMargin1 = (int) (0.80f * GalleryView.pdfPageSize.getWidth());
                    pageMargin2 = (int) (0.80f * GalleryView.pdfPageSize.getHeight());
                    break;
            }

            // This starting rectangle is replaced on every page before its size is used for
            // centering.
            Rect drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
            // Clearing pdfInProgress from elsewhere stops the loop before the next page. Pages already
            // added stay in the document.
            MainScreen.galleryView.pdfInProgress = true;

            // pdfInProgress is tested before every page, so clearing it stops the loop at the next
            // page boundary.
            for (int i = 0; i < pageNum && MainScreen.galleryView.pdfInProgress; i++) {
                GalleryView.pdfDocument.newPage();

                // The page is read from the path set in onPreExecute; with compressFlag on, it is
                // replaced by a recompressed copy.
                Image canvasImage = Image.getInstance(GalleryView.pageList.get(i).getPath());

                if (GalleryView.compressFlag) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Android rounds inSampleSize down to a power of two, so 3 decodes at half
                    // size: a 4000 by 3000 photo becomes 2000 by 1500. RGB_565 uses 2 bytes per
                    // pixel instead of 4.
                    options.inSampleSize = 3;
                    options.inPurgeable = true;
                    options.inScaled = true;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;

                    Bitmap scaledBitmap = BitmapFactory.decodeFile(GalleryView.pageList.get(i).getPath(), options);

                    File recentDirectory = new File(GalleryView.recentPagesPath);

                    if (!recentDirectory.exists()) {
                        recentDirectory.mkdirs();
                    }

                    // Every page reuses the single temp.jpg in recentPagesPath. Each page
                    // overwrites it and is reloaded from it at once.
                    FileOutputStream outStream = new FileOutputStream(GalleryView.recentPagesPath + "temp.jpg");

                    try {
                        switch (GalleryView.jpegQuality) {
                            case 90:
                                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                                break;
                            case 50:
                                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                                break;
                        }

                        outStream.flush();
                    } finally {
                        // The finally block closes the stream even if compress or flush throws.
                        outStream.close();
                    }

                    canvasImage = Image.getInstance(GalleryView.recentPagesPath + "temp.jpg");

                    // 9 is the highest deflate level iText accepts.
                    canvasImage.setCompressionLevel(9);
                }
                // With auto-rotate on, an image whose orientation disagrees with pageFormat is
                // turned by 90 degrees. fitRect then gets height and width swapped to match the turned
                // shape.
                if (GalleryView.pageSize == 1) {
                    if (GalleryView.pageFormat == 1) {
                        if (canvasImage.getHeight() < canvasImage.getWidth()) {

                            // Worked case for pageFormat 1: a 4000 wide by 3000 high image is
                            // turned -90 degrees and fitRect receives 3000 by 4000, the upright
                            // shape it will have on the page.
                            canvasImage.setRotationDegrees(-90.0F);
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            // drawRect is reset to the full margins before each fitRect call, and
                            // its width and height afterward set the centering offset below.
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getHeight(), (int) canvasImage.getWidth(), false, drawRect);

                        } else {
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getWidth(), (int) canvasImage.getHeight(), false, drawRect);
                        }
                    }

                    if (GalleryView.pageFormat == 2) {
                        if (canvasImage.getHeight() > canvasImage.getWidth()) {

                            // For pageFormat 2, a tall image is turned +90 degrees so that it lies
                            // along the landscape page.
                            canvasImage.setRotationDegrees(90.0F);
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getHeight(), (int) canvasImage.getWidth(), false, drawRect);
                        } else {
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getWidth(), (int) canvasImage.getHeight(), false, drawRect);
                        }
                    }
                } else {
                    drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                    // Without auto-rotate, the image's own width and height go to fitRect
                    // unchanged.
                    EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.getWidth(), (int) canvasImage.getHeight(), false, drawRect);
                }

                // Applies to the page started by the next newPage, keeping every page at the
                // chosen size.
                GalleryView.pdfDocument.setPageSize(GalleryView.pdfPageSize);

                // scaleToFit keeps the aspect ratio and scales the image to fit within pageMargin1
                // by pageMargin2.
                canvasImage.scaleToFit(pageMargin1, pageMargin2);
                // The image is centered using drawRect's size: on A4 with a drawRect 535 wide, x =
                // (595 - 535) / 2 = 30 points.
                canvasImage.setAbsolutePosition((GalleryView.pdfPageSize.getWidth() - drawRect.width()) / 2, (GalleryView.pdfPageSize.getHeight() - drawRect.height()) / 2);

                // Because an absolute position was set, add places the image at those coordinates
                // on the current page instead of flowing it.
                GalleryView.pdfDocument.add((Element) canvasImage);

                // When adsAllowed is false, two lines of text are drawn on every page on the
                // direct canvas, at the page-width x coordinate and at heights of 40 and 17
                // points.
                if (!MainScreen.adsAllowed) {
                    Font helvetica21 = new Font(2, 21.0F);
                    Phrase fullText = new Phrase("PDF Scanner FREE", helvetica21);
                    Phrase watermarkText = new Phrase("***Trial Version***", helvetica21);
                    ColumnText.showTextAligned(canvas, 2, fullText, GalleryView.pdfPageSize.getWidth(), 40.0F, 0.0F);
                    ColumnText.showTextAligned(canvas, 2, watermarkText, GalleryView.pdfPageSize.getWidth(), 17.0F, 0.0F);

                }

                // Integer division gives the percentage after each page: with 3 pages the values
                // are 33, 66 and 100, so the last page always reports 100.
                request.progress = (i + 1) * 100 / pageNum;
                publishProgress(request.progress);
            }
        } catch (DocumentException dex) {
            System.err.println(dex.getMessage());
            // Clearing the flag makes showResult take its stopped branch, which closes the options
            // menu and does not show or share the file.
            MainScreen.galleryView.pdfInProgress = false;
        } catch (IOException ioe) {
            System.err.println(ioe.getMessage());
            MainScreen.galleryView.pdfInProgress = false;
        }

        // close runs after success and after a caught error, finishing whatever pages were already
        // added.
        GalleryView.pdfDocument.close();

        return null;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected void showResult(Void result){
        // Shown by onPreExecute only while a share screen exists (not when saving from the gallery menu).
        if(ShareDocumentActivity.instance != null)
            ShareDocumentActivity.progressDialog.dismiss();

        // pdfInProgress still being true means nothing stopped the loop, so the result is shown.
        // Otherwise only the options menu is closed.
        if (MainScreen.galleryView.pdfInProgress) {
            // Resets the flag after a finished run; createPdf sets it true again at the start of
            // the next one.
            MainScreen.galleryView.pdfInProgress = false;

            // A cancel prompt may still be open from the gallery; it is closed because the run has
            // already finished.
            if (MainScreen.galleryView.cancelDialog != null && MainScreen.galleryView.cancelDialog.isShowing())
                MainScreen.galleryView.cancelDialog.cancel();

            // A result is shown when not sharing or when BaseBrowserActivity.a_3 equals
            // v.SAVE_PDF_DOCUMENT. When shareOnFinish is false and a_3 differs, this branch shows
            // nothing.
            if(!request.shareOnFinish || BaseBrowserActivity.a_3 == v.SAVE_PDF_DOCUMENT){
                if(BaseBrowserActivity.a_3 == v.SAVE_PDF_DOCUMENT) {
                    // moveMode 1 also offers a viewer chooser for the PDF;
                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack.
                    if (GalleryView.moveMode == 1) {
                        File file = new File(request.outputPath);
                        if (file != null) {
                            Uri path = Uri.fromFile(file);
                            Intent intentView = new Intent(Intent.ACTION_VIEW);
                            intentView.setDataAndType(path, "application/pdf");
                            intentView.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            GalleryView.hostActivity.startActivity(Intent.createChooser(intentView, MainScreen.galleryView.getContext().getString(R.string.openPDF)));
                        } else {
                            Toast toast = Toast.makeText(MainScreen.galleryView.getContext(), "Error 1", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                    Toast toast;
                    // The toast text is the success string followed directly by the full output
                    // path.
                    toast = Toast.makeText(MainScreen.editModeView.getContext(), MainScreen.editModeView.getResources().getString(R.string.messageForSuccSavePDFinSD) + request.outputPath, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }else{

                // Share path: a success toast, then an ACTION_SEND chooser with the file URI as
                // EXTRA_STREAM, and with moveMode 1 a viewer chooser afterward.
                Intent intentSend = new Intent(Intent.ACTION_SEND);
                intentSend.setType("*/*");

                File file = new File(request.outputPath);
                if (file != null) {
                    Toast toast;
                    toast = Toast.makeText(MainScreen.galleryView.getContext(), MainScreen.galleryView.getResources().getString(R.string.messageForSuccSavePDFinSD)+request.outputPath, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    Uri path = Uri.fromFile(file);
                    intentSend.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@gmail.com"});
                    intentSend.putExtra(Intent.EXTRA_SUBJECT, "New Scan");
                    intentSend.putExtra(Intent.EXTRA_TEXT, "");
                    intentSend.putExtra(Intent.EXTRA_STREAM, path);
                    // sessionCount is reset to 0 before the send chooser starts.
                    MainScreen.sessionCount=0;

                    GalleryView.hostActivity.startActivity(Intent.createChooser(intentSend, MainScreen.galleryView.getContext().getString(R.string.iconSendPDF)));

                    if (GalleryView.moveMode == 1) {
                        Intent intentView = new Intent(Intent.ACTION_VIEW);
                        intentView.setDataAndType(path, "application/pdf");
                        intentView.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        GalleryView.hostActivity.startActivity(Intent.createChooser(intentView, MainScreen.galleryView.getContext().getString(R.string.openPDF)));
                    }
                } else {
                    Toast toast = Toast.makeText(MainScreen.galleryView.getContext(), "Error 1", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        } else {
            if(MainScreen.galleryView.optionsMenuDialog != null && MainScreen.galleryView.optionsMenuDialog.isShowing()){
                MainScreen.galleryView.optionsMenuDialog.cancel();
            }
        }

        // After a share run, progress is reset to 0 and the share screen's bar and dialogs are
        // cleared so the next run starts fresh.
        if(request.shareOnFinish) {
            GalleryView.documentDir = new File(GalleryView.documentPath);
            request.progress=0;

            if(ShareDocumentActivity.instance != null) {
                ShareDocumentActivity.progressBar.setProgress(request.progress);
                ShareDocumentActivity.progressDialog.cancel();
                if (ShareDocumentActivity.cancelDialog != null && ShareDocumentActivity.cancelDialog.isShowing()){
                    ShareDocumentActivity.cancelDialog.cancel();
                }
            }
        }


        // Runs for every result, so the share screen's cancel prompt is closed even after a save
        // or a stopped run.
        if (ShareDocumentActivity.cancelDialog != null && ShareDocumentActivity.cancelDialog.isShowing()){
            ShareDocumentActivity.cancelDialog.cancel();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected Void doInBackground(Void... voids) {
        // Runs on a worker thread; user-interface updates go through publishProgress and
        // onPostExecute.
        return createPdf(voids);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute when the task was cancelled, so showResult
        // and its dialog cleanup do not run.
        Toast toast = Toast.makeText(MainScreen.galleryView.getContext(), "Error 3. Failed to rename!", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the main thread after createPdf returns, including after a caught error.
        showResult(aVoid);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
}
