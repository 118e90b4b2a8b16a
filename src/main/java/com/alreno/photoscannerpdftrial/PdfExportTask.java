/*
 * Builds a PDF from the pages in GalleryView.pageList on a worker thread and then shares it.
 * onPreExecute renumbers each page path under documentPath and opens the progress dialog.
 * createPdf writes one PDF page per image, using the static size, orientation, margin and
 * compression settings held on GalleryView. showResult sends the file to the activity named by
 * GalleryView.resolveInfo and resets the dialogs and the progress bar. galleryView.pdfInProgress
 * links these steps: it is set before the page loop, checked on each page, cleared on a caught I/O
 * or document error, and read in showResult to decide whether the file is shared. Progress travels
 * as a whole-number percentage through publishProgress to ShareDocumentActivity.progressBar.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

class PdfExportTask extends AsyncTask<Void, Integer, Void> {

    /**
     * The view whose instance flags this task reads and writes: documentRenamed, pdfInProgress,
     * pdfFileName, progressPercent and exportFinished. Most other shared state is static on
     * GalleryView.
     */
    final GalleryView galleryView;

    PdfExportTask(GalleryView p_ocrPageView) {
        this.galleryView = p_ocrPageView;
    }

    /**
     * Runs on the worker thread through doInBackground. onPreExecute always sets documentRenamed
     * first, so this branch normally runs. The page loop also checks galleryView.pdfInProgress, so
     * clearing that flag elsewhere stops the export after the current page.
     */
    protected Void createPdf(final Void... paramVarArgs) {
        if (galleryView.documentRenamed) {
            int pageCount = GalleryView.pageList.size();
            try {
                File pdfFile = new File(GalleryView.pdfSavePath);
                // Creates the whole directory chain if it is missing. pdfSavePath is joined to the
                // file name with no separator added, so it must already end with one.
                if (!pdfFile.exists()) pdfFile.mkdirs();
                // The output name is pdfSavePath + exportName + ".pdf". FileOutputStream
                // overwrites an existing file with that name.
                this.galleryView.pdfFileName = new StringBuilder(String.valueOf(GalleryView.pdfSavePath)).append(GalleryView.exportName).append(".pdf").toString();
                // A new Document and a new writer are made for every export and stored statically.
                // The writer's direct content is used later for the trial text.
                GalleryView.pdfDocument = new com.lowagie.text.Document();
                GalleryView.pdfWriter = com.lowagie.text.pdf.PdfWriter.getInstance(GalleryView.pdfDocument,
                        new FileOutputStream(this.galleryView.pdfFileName));
                GalleryView.pdfDocument.open();

                // pageSizeMode 1..10 picks the page rectangle. Any other value keeps whatever
                // pdfPageSize held from an earlier export.
                switch (GalleryView.pageSizeMode) {
                    case 1:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.A3;
                        break;
                    case 2:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.A4;
                        break;
                    case 3:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.A5;
                        break;
                    case 4:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.B4;
                        break;
                    case 5:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.B5;
                        break;
                    case 6:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.LETTER;
                        break;
                    case 7:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.POSTCARD;
                        break;
                    case 8:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.EXECUTIVE;
                        break;
                    case 9:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.LEGAL;
                        break;
                    case 10:
                        GalleryView.pdfPageSize = com.lowagie.text.PageSize.TABLOID;
                        break;
                }
                // pageFormat 2 replaces the rectangle with the result of rotate(), and pageFormat 1
                // keeps it. The same two values choose the per-page branch further down.
                switch (GalleryView.pageFormat) {
                    case 1:
                        GalleryView.pdfPageSize = GalleryView.pdfPageSize;
                        break;
                    case 2:
                        GalleryView.pdfPageSize = GalleryView.pdfPageSize.rotate();
                        break;
                }
                com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(GalleryView.pageList.get(0).getPath());
                image.scaleToFit(GalleryView.pdfPageSize.getWidth(), GalleryView.pdfPageSize.getHeight());
                image.setAlignment(1);
                // This content draws straight onto the page, outside the Document's flow, which is
                // how the footer text gets absolute coordinates.
                com.lowagie.text.pdf.PdfContentByte content = GalleryView.pdfWriter.getDirectContent();
                // The size is set before the first newPage call so the first page already gets the
                // chosen rectangle. It is set again inside the loop.
                GalleryView.pdfDocument.setPageSize(GalleryView.pdfPageSize);
                // The drawing area starts as the full page size. marginMode 1 and 2 shrink each side
                // to 90% and 80%, which leaves a margin. For example, a 600 x 800 rectangle with
                // marginMode 2 gives 480 x 640. Any other marginMode keeps the full size.
                int maxPageWidth = (int) GalleryView.pdfPageSize.getWidth();
                int maxPageHeight = (int) GalleryView.pdfPageSize.getHeight();

                switch (GalleryView.marginMode) {
                    case 1:
                        maxPageWidth = (int) (0.9f * GalleryView.pdfPageSize.getWidth());
                        maxPageHeight = (int) (0.9f * GalleryView.pdfPageSize.getHeight());
                        break;
                    case 2:
                        maxPageWidth = (int) (0.8f * GalleryView.pdfPageSize.getWidth());
                        maxPageHeight = (int) (0.8f * GalleryView.pdfPageSize.getHeight());
                        break;
                }

                // pdfInProgress is the keep-going condition of the loop. showResult also reads it to
                // decide whether to share the file.
                galleryView.pdfInProgress = true;
                // GalleryView.fitRect refills rectangle on every page, and only its width and
                // height are used below, to center the image.
                Rect rectangle = new Rect(0, 0, maxPageWidth, maxPageHeight);

                // Adds one PDF page per list entry, in list order.
                for (int pageIndex = 0; pageIndex < pageCount && galleryView.pdfInProgress; pageIndex++) {
                    GalleryView.pdfDocument.newPage();
                    com.lowagie.text.Image imageSave = com.lowagie.text.Image.getInstance(GalleryView.pageList.get(pageIndex).getPath());
                    // With compressFlag set, the page is decoded and re-encoded as JPEG into
                    // recentPagesPath + "temp.jpg". Every page overwrites that file, and it
                    // replaces the original as the image placed on the page. A page that cannot be
                    // decoded raises an IOException, which ends the export through the catch
                    // below.
                    if (GalleryView.compressFlag) {
                        Bitmap bitmap;
                        String path;
                        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                        decodeOptions.inSampleSize = 1;
                        decodeOptions.inPurgeable = true;
                        decodeOptions.inScaled = true;
                        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bitmap = BitmapFactory.decodeFile(GalleryView.pageList.get(pageIndex).getPath(), decodeOptions);
                        if (bitmap == null)
                            throw new IOException("Cannot decode " + GalleryView.pageList.get(pageIndex).getPath());
                        path = String.valueOf(GalleryView.recentPagesPath) + "temp.jpg";
                        File imgDir = new File(GalleryView.recentPagesPath);
                        if (!imgDir.exists()) imgDir.mkdirs();
                        FileOutputStream temp_fos = new FileOutputStream(path);
                        // Only jpegQuality values of 50 and 90 lead to a compress call. The stream
                        // is then flushed and closed before the file is read back.
                        switch (GalleryView.jpegQuality) {
                            case 50:
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, temp_fos);
                                break;
                            case 90:
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, temp_fos);
                                break;
                        }

                        temp_fos.flush();
                        temp_fos.close();
                        imageSave = com.lowagie.text.Image.getInstance(String.valueOf(GalleryView.recentPagesPath) + "temp.jpg");
                        imageSave.setCompressionLevel(9);
                    }
                    // With pageSize 1, the image is rotated by -90 or 90 degrees when its height and width compare
                    // the other way round from the chosen pageFormat. In that case fitRect
                    // receives the two sizes swapped. Otherwise the image is fitted with its sizes
                    // in their normal order.
                    if (GalleryView.pageSize == 1) {
                        if (GalleryView.pageFormat == 1) {
                            if (imageSave.getHeight() < imageSave.getWidth()) {
                                imageSave.setRotationDegrees(-90F);
                                rectangle = new Rect(0, 0, maxPageWidth, maxPageHeight);
                                GalleryView.fitRect(maxPageWidth, maxPageHeight, (int) imageSave.getHeight(), (int) imageSave.getWidth(), false,
                                        rectangle);
                            } else {
                                rectangle = new Rect(0, 0, maxPageWidth, maxPageHeight);
                                GalleryView.fitRect(maxPageWidth, maxPageHeight, (int) imageSave.getWidth(),
                                        (int) imageSave.getHeight(), false, rectangle);
                            }
                        }
                        if (GalleryView.pageFormat == 2) {
                            if (imageSave.getHeight() > imageSave.getWidth()) {
                                imageSave.setRotationDegrees(90F);
                                rectangle = new Rect(0, 0, maxPageWidth, maxPageHeight);
                                GalleryView.fitRect(maxPageWidth, maxPageHeight, (int) imageSave.getHeight(), (int) imageSave.getWidth(), false,
                                        rectangle);
                            } else {
                                rectangle = new Rect(0, 0, maxPageWidth, maxPageHeight);
                                GalleryView.fitRect(maxPageWidth, maxPageHeight, (int) imageSave.getWidth(),
                                        (int) imageSave.getHeight(), false, rectangle);
                            }
                        }
                    } else {
                        rectangle = new Rect(0, 0, maxPageWidth, maxPageHeight);
                        GalleryView.fitRect(maxPageWidth, maxPageHeight, (int) imageSave.getWidth(), (int) imageSave.getHeight(), false, rectangle);
                    }

                    GalleryView.pdfDocument.setPageSize(GalleryView.pdfPageSize);
                    // scaleToFit resizes the image to fit within maxPageWidth by maxPageHeight and
                    // keeps its aspect ratio. Placement uses rectangle rather than the scaled
                    // image: on a 600-wide page, a 480-wide rectangle puts the left edge at (600 -
                    // 480) / 2 = 60.
                    imageSave.scaleToFit(maxPageWidth, maxPageHeight);
                    imageSave.setAbsolutePosition(
                            ((GalleryView.pdfPageSize.getWidth() - rectangle.width()) / 2F),
                            ((GalleryView.pdfPageSize.getHeight() - rectangle.height()) / 2F));

                    GalleryView.pdfDocument.add((com.lowagie.text.Element) imageSave);

                    // When adsAllowed is false, every page gets two lines of trial text drawn with
                    // font family 2 at size 21. They are right-aligned to the page's right edge at
                    // heights 40 and 17.
                    if (!MainScreen.adsAllowed) {
                        com.lowagie.text.Font boldSmallFont = new com.lowagie.text.Font(2, 21F);
                        com.lowagie.text.Phrase header = new com.lowagie.text.Phrase("PDF Scanner FREE", boldSmallFont);
                        com.lowagie.text.Phrase header1 = new com.lowagie.text.Phrase("***Trial Version***", boldSmallFont);
                        com.lowagie.text.pdf.ColumnText.showTextAligned(content, 2, header, (GalleryView.pdfPageSize.getWidth()), 40F, 0.0F);
                        com.lowagie.text.pdf.ColumnText.showTextAligned(content, 2, header1, (GalleryView.pdfPageSize.getWidth()), 17F, 0.0F);
                    }
                    // Whole-number percentage of pages done. Index 2 of 4 pages gives 3 * 100 / 4
                    // = 75, and index 0 of 3 pages gives 33 after truncation.
                    galleryView.progressPercent = ((pageIndex + 1) * 100 / pageCount);
                    publishProgress(new Integer[]{Integer.valueOf(this.galleryView.progressPercent)});

                }

            } catch (com.lowagie.text.DocumentException documentException) {
                // Errors are printed and clear pdfInProgress, so showResult does not share the file. The
                // close() call below and showResult still run.
                System.err.println(documentException.getMessage());
                galleryView.pdfInProgress = false;
            } catch (IOException ioException) {
                System.err.println(ioException.getMessage());
                galleryView.pdfInProgress = false;
            }

            // close runs after success, after a cancel or after a caught error. It finishes the
            // file with whatever pages were added.
            GalleryView.pdfDocument.close();
        }
        return null;
    }

    /**
     * Runs on the UI thread after createPdf. If pdfInProgress is still true, the loop ended
     * without an error or a cancel, so the flag is reset and the file is sent. Otherwise only the
     * screenState dialog is cancelled. The progress, exportFinished and
     * DocumentRefresher.selectionActive resets run in both cases, because onPreExecute sets
     * documentRenamed.
     */
    protected void showResult(Void paramVoid) {
        if (this.galleryView.pdfInProgress) {
            if (ShareDocumentActivity.cancelDialog != null && ShareDocumentActivity.cancelDialog.isShowing())
                ShareDocumentActivity.cancelDialog.cancel();
            this.galleryView.pdfInProgress = false;

            if (this.galleryView.documentRenamed) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("*/*");

                File attachment = new File(this.galleryView.pdfFileName);

                if (attachment != null) {
                    Uri targetUri = Uri.fromFile(attachment);

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                            "email@gmail.com"});
                    // The subject is exportName, which is also the PDF's base name.
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, GalleryView.exportName);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, targetUri);
                    MainScreen.sessionCount = 0;
                    // setClassName sends the intent straight to the activity stored in
                    // GalleryView.resolveInfo instead of showing a chooser.
                    emailIntent.setClassName(GalleryView.resolveInfo.activityInfo.packageName, GalleryView.resolveInfo.activityInfo.name);
                    GalleryView.hostActivity.startActivity(emailIntent);
                    // With moveMode 1, a second intent lets the user pick a viewer for the PDF.
                    // FLAG_ACTIVITY_NO_HISTORY keeps that viewer out of the back stack.
                    if (GalleryView.moveMode == 1) {
                        Intent openDocument = new Intent(Intent.ACTION_VIEW);
                        openDocument.setDataAndType(targetUri, "application/pdf");
                        openDocument.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                        GalleryView.hostActivity.startActivity(Intent.createChooser(openDocument, galleryView.getContext().getString(R.string.openPDF)));
                    }
                } else {
                    galleryView.showToastText("Error 1", Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }

        } else if (ShareDocumentActivity.screenState != null && ShareDocumentActivity.screenState.isShowing())
            ShareDocumentActivity.screenState.cancel();
        if (this.galleryView.documentRenamed) {
            // Puts the shared export state back for the next run: the progress bar goes to 0 and
            // the progress and cancel dialogs are closed.
            GalleryView.documentDir = new File(GalleryView.documentPath);
            this.galleryView.progressPercent = 0;
            ShareDocumentActivity.progressBar.setProgress(this.galleryView.progressPercent);
            this.galleryView.exportFinished = true;
            DocumentRefresher.selectionActive = false;
            ShareDocumentActivity.progressDialog.cancel();
            if (ShareDocumentActivity.cancelDialog != null && ShareDocumentActivity.cancelDialog.isShowing())
                ShareDocumentActivity.cancelDialog.cancel();
        }

        if (ShareDocumentActivity.cancelDialog != null && ShareDocumentActivity.cancelDialog.isShowing())
            ShareDocumentActivity.cancelDialog.cancel();

    }

    protected void updateProgress(Integer... paramVarArgs) {
        super.onProgressUpdate(paramVarArgs);
        // Receives the percentage from publishProgress on the UI thread and shows it on the shared
        // progress bar.
        ShareDocumentActivity.progressBar.setProgress(paramVarArgs[0].intValue());
    }

    @Override
    protected Void doInBackground(Void... paramVarArgs) {
        return createPdf(paramVarArgs);
    }

    @Override
    protected void onPostExecute(Void paramVoid) {
        showResult(paramVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // documentRenamed is set just before the test, so the renumbering below runs. It runs on
        // the UI thread before createPdf reads the page paths. Index 7 becomes documentPath +
        // "007.jpg" and "th007.jpg".
        this.galleryView.documentRenamed = true;
        if (this.galleryView.documentRenamed) {

            int pageCount = GalleryView.pageList.size();
            for (int j = 0; j < pageCount; j++) {
                GalleryView.pageList.get(j).setPath(String.valueOf(GalleryView.documentPath) + String.format("%03d.jpg", new Object[]{Integer.valueOf(j)}));
                GalleryView.pageList.get(j).setThumbPath(String.valueOf(GalleryView.documentPath) + String.format("th%03d.jpg", new Object[]{Integer.valueOf(j)}));
            }
            // The selected list entry gets the last page's thumbnail and that file's modification
            // time. With GalleryView.pageCount 5 the file is th004.jpg.
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(String.valueOf(GalleryView.documentPath) + String.format("th%03d.jpg", new Object[]{Integer.valueOf(GalleryView.pageCount - 1)}));
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date(new File(String.valueOf(GalleryView.documentPath) + String.format("th%03d.jpg", new Object[]{Integer.valueOf(GalleryView.pageCount - 1)})).lastModified()).toString());
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setName(GalleryView.documentName);
            MainScreen.galleryView.listenerEnabled = true;
            // The progress dialog opens before the background work starts, so updateProgress and
            // showResult have a dialog to update and close.
            ShareDocumentActivity.instance.showProgressDialog(R.string.helpPDFGeneration);
        } else {
            this.galleryView.showToastText("Error 3. Failed to rename!", Gravity.CENTER, Toast.LENGTH_LONG);
            return;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
