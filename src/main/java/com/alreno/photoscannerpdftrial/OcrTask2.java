/*
 * Runs text recognition over the pages in GalleryView.pageList, one AsyncTask per page, and each
 * finished task starts a new task for the next page. Every page is decoded at full size and passed
 * through a new OcrRegionManager. Its text is appended as a "PAGE n" block to the shared
 * GalleryView.tempWriter and to the static OcrRegionManager.recognizedText. Only the task for page
 * 0 renumbers the page paths, shows the progress dialog and sets galleryView.busyFlag to true. If
 * busyFlag is false when a task ends, the chain stops and the dialogs are dismissed. After the
 * last page the writer is closed and EditOCRTextActivity is opened.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.alreno.photoscannerpdftrial.Utils.ScanMode;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;

class OcrTask2 extends AsyncTask<Integer, Integer, Void> {

    final GalleryView galleryView;
    /**
     * Written on both threads: onPreExecute sets it to true and recognizePage sets it to false
     * before monitorProgress, hence volatile.
     */
    public volatile boolean  running;

    private Bitmap bitmap;

    /**
     * The chaining code sets this before execute so onPreExecute sees the right page.
     * recognizePage then sets it again from its first argument.
     */
    public int pageIndex=0;

    OcrTask2(GalleryView p_pdfGenerationTask) {
        this.galleryView = p_pdfGenerationTask;
    }

    protected void finishOcr(Void paramVoid) {
        // busyFlag is set by page 0's background work. If it is false when a task ends, the
        // dialogs are dismissed and no further page is started.
        if(!this.galleryView.busyFlag){
            GalleryView.dismissDialogs();
            return;
        }
        // With pageCount 3, the tasks for pages 0 and 1 each start the next page and page 2 takes
        // the finishing branch. The title names the next page in 1-based form, so page 0 ending
        // shows OCR Page 2/3.
        if(pageIndex<GalleryView.pageCount-1) {
            GalleryView.progressAlert.setTitle("OCR Page " + Integer.toString(pageIndex + 2) + "/" + Integer.toString(GalleryView.pageCount));
            // An AsyncTask instance can run only once, so each page gets a new instance.
            this.galleryView.pdfTask = new OcrTask2(this.galleryView);
            this.galleryView.pdfTask.pageIndex = pageIndex + 1;

            if (GalleryView.pdfProgressBar != null) GalleryView.pdfProgressBar.setProgress(0);
            this.galleryView.pdfTask.execute(new Integer[]{pageIndex+1});

            return;
        }
        else{
                try {
                    // If close throws, the rest of this block is skipped and only the stack trace
                    // is printed. progressAlert below is still cancelled.
                    this.galleryView.busyFlag =false;
                    GalleryView.tempWriter.close();
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("*/*");
                    if (GalleryView.tempFile != null) {
                        Uri targetUri = Uri.fromFile(GalleryView.tempFile);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
                                "email@gmail.com"});

                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        emailIntent.putExtra(Intent.EXTRA_STREAM, targetUri);
                        MainScreen.sessionCount = 0;

                        Intent intent = new Intent(this.galleryView.getContext(), EditOCRTextActivity.class);
                        this.galleryView.getContext().startActivity(intent);
                    } else
                        this.galleryView.showToastText("Error OCR 3", Gravity.CENTER, Toast.LENGTH_SHORT);

                    if (MainScreen.activeScreen.progressDialog != null && MainScreen.activeScreen.progressDialog.isShowing())
                        MainScreen.activeScreen.progressDialog.cancel();
                    if (MainScreen.galleryView.optionsMenuDialog != null && MainScreen.galleryView.optionsMenuDialog.isShowing())
                        MainScreen.galleryView.optionsMenuDialog.cancel();
                    MainScreen.activeScreen.showMessage(galleryView.getResources().getString(R.string.OCRCompletedMessage));

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (GalleryView.progressAlert != null && GalleryView.progressAlert.isShowing()) GalleryView.progressAlert.cancel();
            }
    }

    protected void showOcrProgress(Integer... paramVarArgs) {
        super.onProgressUpdate(paramVarArgs);
        // Only page 0 publishes progress, so this dismisses progressDialog and shows the
        // page-count text once per run.
        GalleryView.progressDialog.dismiss();
        galleryView.showPdfGenerationDialogText(new StringBuilder(galleryView.getResources().getString(R.string.progressOCRPageNumber)).append(Integer.toString(GalleryView.pageCount)).toString());
    }

    protected Void recognizePage(Integer... paramVarArgs) {
        pageIndex = paramVarArgs[0];
        // Page 0 renumbers every page path before any page is decoded, so index 4 becomes
        // documentPath + "004.jpg" and "th004.jpg". documentRenamed is set just before the test,
        // so this block runs.
        if (pageIndex==0){
            this.galleryView.documentRenamed = true;
            if (this.galleryView.documentRenamed)
            {

                int pageCount = GalleryView.pageList.size();
                for(int j = 0; j < pageCount; j++)
                {
                    GalleryView.pageList.get(j).setPath(String.valueOf(GalleryView.documentPath) + String.format("%03d.jpg", new Object[]{Integer.valueOf(j)}));
                    GalleryView.pageList.get(j).setThumbPath(String.valueOf(GalleryView.documentPath) + String.format("th%03d.jpg", new Object[]{Integer.valueOf(j)}));
                }
                // The selected list entry takes the last page's thumbnail and that file's
                // modification time. With pageCount 3 that file is th002.jpg.
                GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(String.valueOf(GalleryView.documentPath) + String.format("th%03d.jpg", new Object[]{Integer.valueOf(GalleryView.pageCount -1)}));
                GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date(new File(String.valueOf(GalleryView.documentPath) + String.format("th%03d.jpg", new Object[]{Integer.valueOf(GalleryView.pageCount -1)})).lastModified()).toString());
                GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setName(GalleryView.documentName);
                MainScreen.galleryView.listenerEnabled= true;

            }
        }
        GalleryView.decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        GalleryView.decodeOptions.inSampleSize = 1;
        bitmap = BitmapFactory.decodeFile(GalleryView.pageList.get(pageIndex).getPath(), GalleryView.decodeOptions);
        // A new engine is made for each page and called in this order: detectRegions, startOcr,
        // monitorProgress, getText, finishOcr.
        this.galleryView.ocrEngine = new OcrRegionManager();
        this.galleryView.ocrEngine.detectRegions(bitmap);

        this.galleryView.ocrEngine.startOcr(bitmap);
          // busyFlag turns true only after page 0's OCR has started, and that is what lets
          // finishOcr continue the chain.
          if (pageIndex == 0) {
              publishProgress(new Integer[]{0});
              this.galleryView.busyFlag = true;
          }
        running = false;
        this.galleryView.ocrEngine.monitorProgress();
        this.galleryView.pageText = this.galleryView.ocrEngine.getText();
        // A null result is logged and replaced with empty text, so nothing is appended for it.
        if (this.galleryView.pageText== null) {
            Log.e("Text Recogn NULL","Text Recogn NULL");
            this.galleryView.pageText = "";
        }
        this.galleryView.ocrEngine.finishOcr();
        // Page 0 with text T adds "PAGE 1", a blank line, T and a blank line to both the file and
        // recognizedText. A null tempWriter skips both.
        if (GalleryView.tempWriter != null) {
            try {
                GalleryView.tempWriter.append("PAGE " + Integer.toString(pageIndex+1));
                GalleryView.tempWriter.append("\n\n");
                GalleryView.tempWriter.append(this.galleryView.pageText);
                GalleryView.tempWriter.append("\n\n");
                GalleryView.tempWriter.flush();
                OcrRegionManager.recognizedText += "PAGE " + Integer.toString(pageIndex+1);
                OcrRegionManager.recognizedText += "\n\n";
                OcrRegionManager.recognizedText += this.galleryView.pageText;
                OcrRegionManager.recognizedText += "\n\n";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e("RECOGN","END OF doInBackground");
        return null;
    }

    @Override
    protected Void doInBackground(Integer... paramVarArgs) {
        return recognizePage(paramVarArgs);
    }

    @Override
    protected void onPostExecute(Void paramVoid) {
        finishOcr(paramVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        running = true;
            // Chained tasks arrive with pageIndex already set, so only the first task shows the
            // non-cancelable progress dialog.
            if (pageIndex == 0) {
                GalleryView.showProgress();
                GalleryView.progressDialog.setCancelable(false);
            }
        OcrRegionManager.ocrMode = ScanMode.MANY_PAGES;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        showOcrProgress(values);
    }
}
