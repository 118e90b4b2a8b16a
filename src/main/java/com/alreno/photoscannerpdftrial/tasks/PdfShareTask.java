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

import com.a.a.af;
import com.a.a.ag;
import com.a.a.ai;
import com.a.a.j;
import com.a.a.k;
import com.a.a.l;
import com.a.a.o;
import com.a.a.s;
import com.a.a.b.ad;
import com.a.a.b.bj;
import com.a.a.b.ej;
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
 * PdfExporter.pdfPath, then sends the file straight to the app held in GalleryView.resolveInfo.
 */
class PdfShareTask extends AsyncTask<Bitmap, Void, Void> {

    protected Void buildPdf(Bitmap... prams) {
        // The outer catch takes any Exception, including one from pdfDocument.b(), so nothing
        // thrown here reaches doInBackground.
        try {
            try {
                // GalleryView.pdfDocument, pdfWriter, pageRect and temp.jpg are shared with
                // PdfCreateTask. Because this task runs on THREAD_POOL_EXECUTOR, the two must not
                // run at the same time.
                GalleryView.pdfDocument = new j();
                GalleryView.pdfWriter = ej.a(GalleryView.pdfDocument, new FileOutputStream(PdfExporter.pdfPath));

                switch (GalleryView.viewMode) {
                    case 1: GalleryView.pageRect = af.j; break;
                    case 2: GalleryView.pageRect = af.k; break;
                    case 3: GalleryView.pageRect = af.l; break;
                    case 4: GalleryView.pageRect = af.v; break;
                    case 5: GalleryView.pageRect = af.w; break;
                    case 6: GalleryView.pageRect = af.a; break;
                    case 7: GalleryView.pageRect = af.f; break;
                    case 8: GalleryView.pageRect = af.e; break;
                    case 9: GalleryView.pageRect = af.c; break;
                    case 10: GalleryView.pageRect = af.d; break;
                }

                switch(GalleryView.pageFormat){
                    case 1: GalleryView.pageRect = GalleryView.pageRect; break;
                    case 2: GalleryView.pageRect = GalleryView.pageRect.Z(); break;
                }

                s image = s.a(PdfExporter.imagePath);
                image.d(GalleryView.pageRect.e(), GalleryView.pageRect.X());
                image.a(1);

                ai header = new ai(image.X(), image.e());

                GalleryView.pdfDocument.a();
                bj canvas = GalleryView.pdfWriter.f();

                GalleryView.pdfDocument.a(GalleryView.pageRect);

                int pageMargin1 = 0, pageMargin2 = 0;
                pageMargin1 = (int)GalleryView.pageRect.e(); //page m x
                pageMargin2 = (int)GalleryView.pageRect.X();          //page m y

                switch(GalleryView.pageSize){
                    case 1: pageMargin1 = (int)(0.90f*GalleryView.pageRect.e());
                        pageMargin2 = (int)(0.90f*GalleryView.pageRect.X());
                        break;
                    case 2: pageMargin1 = (int)(GalleryView.pageRect.e()*0.80f);
                        pageMargin2 = (int)(GalleryView.pageRect.X()*0.80f);
                        break;
                }

                Rect drawRect = new Rect(0, 0, pageMargin1, pageMargin2);

                GalleryView.pdfDocument.c();

                s canvasImage = s.a(PdfExporter.imagePath);
                // In compressed mode the page comes from the bitmap passed to execute, re-encoded
                // into temp.jpg, and not from imagePath.
                if(GalleryView.compressFlag){
                    // These writes persist in the static EditModeView.decodeOptions and apply to
                    // any later decode that uses it.
                    EditModeView.decodeOptions.inSampleSize = 3;
                    EditModeView.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

                    File recentDirectory = new File(GalleryView.recentPagesPath);

                    if(!recentDirectory.exists()){
                        recentDirectory.mkdirs();
                    }

                    FileOutputStream outStream = new FileOutputStream(GalleryView.recentPagesPath+"temp.jpg");

                    switch(GalleryView.jpegQuality){
                        case 90:    prams[0].compress(Bitmap.CompressFormat.JPEG, 90, outStream); break;
                        case 50:    prams[0].compress(Bitmap.CompressFormat.JPEG, 50, outStream); break;
                    }

                    outStream.flush();
                    outStream.close();

                    canvasImage = s.a(GalleryView.recentPagesPath+"temp.jpg");
                    canvasImage.c(9);
                }
                // Uses the same rotation rule as PdfCreateTask: an image whose orientation
                // disagrees with pageFormat is turned, and its X() and e() are passed swapped.
                if(GalleryView.autoRotateMode==1){
                    if(GalleryView.pageFormat==1){
                        if(canvasImage.X()<canvasImage.e()) {

                            canvasImage.c(-90.0F);
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.X(), (int)canvasImage.e(), false, drawRect);

                        } else{
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.e(), (int)canvasImage.X(), false, drawRect);
                        }
                    } if(GalleryView.pageFormat==2){
                        if(canvasImage.X()>canvasImage.e()) {

                            canvasImage.c(90.0F);
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.X(), (int)canvasImage.e(), false, drawRect);
                        }   else{
                            drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                            EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.e(), (int)canvasImage.X(), false, drawRect);
                        }
                    }
                } else{
                    drawRect = new Rect(0, 0, pageMargin1, pageMargin2);
                    EditModeView.fitRect(pageMargin1, pageMargin2, (int) canvasImage.e(), (int)canvasImage.X(), false, drawRect);
                }

                GalleryView.pdfDocument.a(GalleryView.pageRect);

                canvasImage.d(pageMargin1, pageMargin2);
                // Offset is the page extent minus the drawRect size, halved, so 1000 and 800 give
                // 100.
                canvasImage.a((GalleryView.pageRect.e() - drawRect.width()) / 2, (GalleryView.pageRect.X() - drawRect.height()) / 2);
                GalleryView.pdfDocument.a((l) canvasImage);

                if(!MainScreen.adsAllowed) {
                    o helvetica21 = new o(2, 21.0F);
                    ag fullText = new ag("PDF Scanner FREE", helvetica21);
                    ag watermarkText = new ag("***Trial Version***", helvetica21);
                    ad.a(canvas, 2, fullText, GalleryView.pageRect.e(), 40.0F, 0.0F);
                    ad.a(canvas, 2, watermarkText, GalleryView.pageRect.e(), 17.0F, 0.0F);
                }
            } catch (k dex) {
                System.err.println(dex.getMessage());
            } catch (IOException ioe) {
                System.err.println(ioe.getMessage());
            }
            // Runs after the inner try whether it finished normally or stopped in one of its catch
            // clauses.
            GalleryView.pdfDocument.b();
        } catch (Exception e) { e.printStackTrace(); }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        ShareDocumentActivity.filterProgressBar.setVisibility(View.VISIBLE);
    }

    protected void shareSavedPdf(Void aVoid) {
        // Hides the bar that onPreExecute made visible, before any sharing starts.
        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);

        SingleFileScanner sfs = new SingleFileScanner(PdfExporter.pdfPath);
        MediaScannerConnection msc = new MediaScannerConnection(ShareDocumentActivity.instance, sfs);
        // sfs receives msc before connect() is called, so it already holds the connection when
        // callbacks arrive.
        sfs.setConnection(msc);
        msc.connect();

        File file = new File(PdfExporter.pdfPath);

        if(file!=null){
            Intent intentSend = new Intent(Intent.ACTION_SEND);
            intentSend.setType("*/*");

            Uri path = Uri.fromFile(file);
            intentSend.putExtra(Intent.EXTRA_EMAIL, new String[]{"email@gmail.com"});
            intentSend.putExtra(Intent.EXTRA_SUBJECT, PdfExporter.fileName);
            intentSend.putExtra(Intent.EXTRA_TEXT, "");
            intentSend.putExtra(Intent.EXTRA_STREAM, path);
            MainScreen.sessionCount=1;

            // setClassName sends the intent directly to the app in GalleryView.resolveInfo, with
            // no chooser. resolveInfo must be set before this task finishes.
            intentSend.setClassName(GalleryView.resolveInfo.activityInfo.packageName, GalleryView.resolveInfo.activityInfo.name);
            // ShareDocumentActivity.instance must be non-null here, because it starts both the
            // send and the view activity.
            ShareDocumentActivity.instance.startActivity(intentSend);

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

    @Override
    protected void onPostExecute(Void aVoid) {
        shareSavedPdf(aVoid);
    }
}
