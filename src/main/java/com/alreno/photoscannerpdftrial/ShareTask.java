/*
 * Prepares the current document's pages for sharing, then launches the chosen share target with
 * them. Before the background step, each page path is reset to documentPath NNN.jpg and thNNN.jpg,
 * the document entry's thumbnail, date and name are updated, and the progress dialog opens. In the
 * background each page is copied, or downscaled and re-encoded when compressFlag is set, into
 * recentPagesPath as exportName_index.jpg, with progress published as a percentage. When the loop
 * finishes uncancelled, the file URIs go on an ACTION_SEND_MULTIPLE intent aimed at the activity
 * in GalleryView.resolveInfo.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

class ShareTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Built in the background and completed on the UI thread with the URI list and the target
     * class.
     */
    Intent intent;
    ArrayList<Uri> URIs;
    final GalleryView gallery;
    /**
     * Set only when an IOException stops the copy loop; it selects the failure toast in
     * onShareFinished.
     */
    private boolean shareFailed;

    ShareTask(GalleryView view)
    {
        gallery=view;
    }

    protected Void shareFiles(Void... v)
    {
        if(gallery.shareEnabled) {
            File folder = new File(GalleryView.recentPagesPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            int pageCount = 0;

            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"recipient@example.com"});
            intent.putExtra(Intent.EXTRA_SUBJECT, GalleryView.exportName);
            intent.putExtra(Intent.EXTRA_TEXT, "");

            URIs = new ArrayList<Uri>();

            pageCount = GalleryView.pageList.size();

            try {
                File destination;
                File from;
                Bitmap resizedBitmap;
                FileOutputStream os;
                Uri urlE;
                BitmapFactory.Options options;
                gallery.shareInProgress=true;
                // Clearing shareInProgress elsewhere cancels the loop after the current page. With
                // zero pages the loop never runs, so the progress division cannot divide by zero.
                for (int i = 0; i < pageCount&&gallery.shareInProgress; i++) {
                    if (GalleryView.compressFlag) {
                        // inSampleSize 3 asks the decoder for a reduced image, and RGB_565 stores
                        // two bytes per pixel instead of four.
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 3;
                        options.inPurgeable = true;
                        options.inScaled = true;
                        options.inPreferredConfig = Bitmap.Config.RGB_565;

                        resizedBitmap = BitmapFactory.decodeFile(GalleryView.pageList.get(i).getPath(), options);
                        // A page that cannot be decoded aborts the whole share through the catch
                        // below, like any write error.
                        if (resizedBitmap == null) {
                            throw new IOException("Cannot decode " + GalleryView.pageList.get(i).getPath());
                        }

                        // Output names are recentPagesPath + exportName + "_" + index + ".jpg".
                        // This matches the non-compressed branch, so the name is the same either
                        // way.
                        os = new FileOutputStream(GalleryView.recentPagesPath + GalleryView.exportName +"_" + Integer.toString(i) + ".jpg");
                        try {
                            switch (GalleryView.jpegQuality)
                            {
                                case 90:
                                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                                    break;

                                case 50:
                                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                                    break;
                            }
                            os.flush();
                        } finally {
                            os.close();
                        }



                        destination = new File(GalleryView.recentPagesPath + GalleryView.exportName+ "_" + Integer.toString(i) + ".jpg");

                        if(destination!=null)
                        {
                            urlE = Uri.fromFile(destination);

                            URIs.add(urlE);
                        }
                    } else {
                        // Without compressFlag the page file is passed to copyFile unchanged under
                        // the same exportName_index.jpg name.
                        from = new File(GalleryView.pageList.get(i).getPath());
                        destination = new File(GalleryView.recentPagesPath + GalleryView.exportName+ "_" + Integer.toString(i) + ".jpg");
                        gallery.copyFile(from, destination);
                        if(destination!=null)
                        {
                            urlE = Uri.fromFile(destination);
                            URIs.add(urlE);
                        }
                    }
                    // Percentage of pages done: page 3 of 4 gives 3*100/4 = 75.
                    gallery.progressPercent=(i+1)*100/pageCount;
                    publishProgress(gallery.progressPercent);
                }
            } catch (IOException e) {
                // Clearing shareInProgress makes onShareFinished take the failure branch.
                System.err.println(e.getMessage());
                shareFailed = true;
                gallery.shareInProgress = false;
            }
        }
        return null;
    }

    /**
     * A shareInProgress that is still true means the loop ran to the end uncancelled. Only then is
     * the share intent started. Otherwise the screenState dialog is closed and a failed copy is reported.
     */
    protected void onShareFinished(Void v)
    {
        if(gallery.shareInProgress)
        {
            if(ShareDocumentActivity.cancelDialog!=null && ShareDocumentActivity.cancelDialog.isShowing())
            {
                ShareDocumentActivity.cancelDialog.cancel();
            }
            gallery.shareInProgress = false;
            if (gallery.shareEnabled) {
                // sessionCount is reset only when a share intent is actually started.
                MainScreen.sessionCount=0;
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, URIs);
                // Addresses the intent directly to the activity named in resolveInfo, with no
                // chooser.
                intent.setClassName(GalleryView.resolveInfo.activityInfo.packageName, GalleryView.resolveInfo.activityInfo.name);
                GalleryView.hostActivity.startActivity(intent);
            }
        }
        else
        {
            if(ShareDocumentActivity.screenState!=null && ShareDocumentActivity.screenState.isShowing())
            {
                ShareDocumentActivity.screenState.cancel();
            }
            if(shareFailed)
            {
                gallery.showToastText("Failed to prepare pages for sharing!", Gravity.CENTER, Toast.LENGTH_LONG);
            }
        }

        // This cleanup runs whether the share succeeded, failed or was cancelled.
        if(gallery.shareEnabled)
        {
            GalleryView.documentDir = new File(GalleryView.documentPath);
            gallery.progressPercent=0;
            if(ShareDocumentActivity.progressBar!=null) {
                ShareDocumentActivity.progressBar.setProgress(gallery.progressPercent);
            }
            gallery.shareFinished =true;
            DocumentRefresher.selectionActive=false;
            if(ShareDocumentActivity.progressDialog!=null) {
                ShareDocumentActivity.progressDialog.cancel();
            }
        }
    }

    /**
     * Runs on the UI thread with the single percentage passed to publishProgress.
     */
    protected void updateProgress(Integer... params)
    {
        super.onProgressUpdate(params);
        ShareDocumentActivity.progressBar.setProgress(params[0]);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return shareFiles(params);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        onShareFinished(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Starts true so the copy loop runs; clearing it elsewhere cancels the loop.
        gallery.shareInProgress = true;
        gallery.shareEnabled=true;
        if(gallery.shareEnabled) {
            int count=GalleryView.pageList.size();
            for(int i=0;i<count;i++)
            {
                // Paths are rewritten from list position, so page 7 is read from documentPath
                // 007.jpg during the copy.
                GalleryView.pageList.get(i).setPath(GalleryView.documentPath + String.format("%03d.jpg", i));
                GalleryView.pageList.get(i).setThumbPath(GalleryView.documentPath + String.format("th%03d.jpg", i));
            }
            // Uses pageCount rather than the list size to pick the last thumbnail; with pageCount
            // 5 that is th004.jpg.
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount - 1));
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date((new File(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount - 1))).lastModified()).toString());
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setName(GalleryView.documentName);
            MainScreen.galleryView.listenerEnabled=true;
            ShareDocumentActivity.instance.showProgressDialog(R.string.messageJPGimportTitle);
        }
        else
        {
            gallery.showToastText("Error 3. Failed to rename!", Gravity.CENTER, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... params)
    {
        updateProgress(params);
    }
}
