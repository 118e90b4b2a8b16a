/*
 * Loads one document's pages in the background and makes them the gallery's current document. It
 * resolves the document folder from the tapped adapter row, fills the shared GalleryView page list
 * with one ScanPage per page, copies page images missing from a second folder, and loads each
 * thumbnail. The static DocumentRefresher.loading flag is set in onPreExecute and read before
 * every page, so confirming a cancel stops the loop with result 1. Progress goes to the adapter's
 * bar; on completion, only if loading is still true, the gallery is refreshed and the documents
 * activity is closed.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.io.File;
import java.io.IOException;

class DocumentLoadTask extends AsyncTask<Integer, Integer, Integer> {

    final DocumentRefresher adapter;

    DocumentLoadTask(DocumentRefresher googleRefresher) {
        this.adapter = googleRefresher;
    }

    /**
     * The row position becomes the selected document, and its name plus the current folder name
     * build the page path under the hidden root.
     */
    protected Integer doInBackground(Integer... pos) {
        GalleryView.selectedDocument = pos[0];
        GalleryView.documentName = ((PhotoItem) this.adapter.items.get(pos[0])).getName();
        GalleryView.documentPath = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/Documents/" + DocumentsActivity.currentFolderName + "/" + GalleryView.documentName + "/";
        GalleryView.documentDir = new File(GalleryView.documentPath);
        if (!GalleryView.documentDir.exists()) {
            GalleryView.documentDir.mkdirs();
        }
        // Each page has two files in the folder, an image and a thumbnail, so the page count is
        // half the listing; e.g. 6 files give 3 pages.
        GalleryView.pageCount = GalleryView.documentDir.listFiles().length / 2;
        GalleryView.savePagesPath = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/" + GalleryView.originalFolderName + "/" + DocumentsActivity.currentFolderName + "/" + GalleryView.documentName + "/";
        GalleryView.savePagesDir = new File(GalleryView.savePagesPath);
        boolean copy = false;
        GalleryView.pageList.clear();

        // Copying is needed when the save folder is absent or its file count differs from the page
        // count; e.g. 3 pages and 2 saved files trigger copying.
        if (!GalleryView.savePagesDir.exists() || (GalleryView.savePagesDir.exists() && GalleryView.documentDir.listFiles().length / 2 != GalleryView.savePagesDir.listFiles().length)) {
            copy = true;
        }
        if (copy && !GalleryView.savePagesDir.exists()) {
            GalleryView.savePagesDir.mkdirs();
        }

        for (int i = 0; i < GalleryView.pageCount; i++) {
            // Checked before each page, so a cancel confirmed mid-load returns 1 and leaves the
            // remaining pages unloaded.
            if (!DocumentRefresher.loading) {
                return Integer.valueOf(1);
            }
            // Page names use three-digit zero padding: page 7 is 007.jpg with thumbnail th007.jpg.
            GalleryView.pageList.add(new ScanPage(i, GalleryView.documentPath + String.format("%03d.jpg", new Object[]{Integer.valueOf(i)}), GalleryView.documentPath + String.format("th%03d.jpg", new Object[]{Integer.valueOf(i)})));
            // Only pages the page-number filter finds no file for are copied; a copy failure is
            // printed and the loop carries on with the next page.
            if (copy && GalleryView.savePagesDir.list(new IndexedFileFilter(this, i)).length == 0) {
                File currentPage = new File(GalleryView.documentPath + String.format("%03d.jpg", new Object[]{Integer.valueOf(i)}));
                File saveAs = new File(GalleryView.savePagesPath + String.format("%03d.jpg", new Object[]{Integer.valueOf(i)}));
                try {
                    MainScreen.galleryView.copyFile(currentPage, saveAs);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            DocumentRefresher googleRefresher = this.adapter;
            // Integer percentage after page i; with 3 pages the bar gets 33, 66, then 100, and
            // zero pages never reach this division.
            googleRefresher.progress = ((i + 1) * 100) / GalleryView.pageCount;
            publishProgress(new Integer[]{Integer.valueOf(this.adapter.progress)});
            ((ScanPage) GalleryView.pageList.get(i)).loadBitmap(GalleryView.thumbWidthPx, GalleryView.thumbHeightPx);
        }
        return Integer.valueOf(0);
    }

    /**
     * Runs on the UI thread through onPostExecute and does nothing when loading was already
     * cleared by a confirmed cancel.
     */
    protected void onLoadComplete(Integer result) {
        if (DocumentRefresher.loading) {

            DocumentRefresher.loading = false;
            // Closes the confirm prompt if it is still open when the last page finishes first.
            if (this.adapter.cancelDialog != null && this.adapter.cancelDialog.isShowing()) {
                this.adapter.cancelDialog.cancel();
            }
            switch (result.intValue()) {
                // Success refreshes the page list, shows the document name in the header, updates
                // the empty-screen view, resets the bar and closes the progress dialog.
                case 0:
                    GalleryView.pageAdapter.notifyDataSetChanged();
                    ((TextView) MainScreen.galleryView.findViewById(R.id.topOfDocsView)).setText(GalleryView.documentName);
                    DocumentRefresher.updateGalleryVisibility();
                    this.adapter.progress = 0;
                    this.adapter.progressBar.setProgress(this.adapter.progress);
                    this.adapter.pdfDialog.cancel();
                    break;
                case 1:
                    break;
            }
            // Closes the documents screen after every load that reaches here.
            DocumentsActivity.activity.finish();
        }
    }

    /**
     * Receives the percentage published by doInBackground, through onProgressUpdate on the UI
     * thread.
     */
    protected void updateProgress(Integer... update) {
        super.onProgressUpdate(update);
        this.adapter.progressBar.setProgress(update[0].intValue());
    }

    /**
     * Dismisses the class-wide static progress dialog when the task is cancelled.
     */
    protected void onCancelled() {
        DocumentRefresher.progressDialog.dismiss();
    }

    /**
     * Shows the dialog and sets loading before doInBackground starts, so the loop's first check
     * sees true.
     */
    protected void onPreExecute() {
        super.onPreExecute();
        this.adapter.showProgressDialog(R.string.progressDialogLoading);
        DocumentRefresher.loading = true;
    }

    @Override
    protected void onPostExecute(Integer result) {
        onLoadComplete(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }
}
