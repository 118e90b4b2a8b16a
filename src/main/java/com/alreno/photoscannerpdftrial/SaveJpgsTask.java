/*
 * A background task that copies every page file in GalleryView.pageList into
 * ShareDocumentActivity.currentPath as numbered JPG files named after the document name field.
 * Before it runs, it shows the progress bar and creates the destination folder. Afterwards it
 * hides the bar and shows a success toast with the path, or an error toast if the folder is
 * missing or any copy failed.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

class SaveJpgsTask extends AsyncTask<Void, Void, Void>{
    final ShareDocumentActivity activity;
    /**
     * Set by any failed copy and read in showSaveResult; it is never reset, which fits an
     * AsyncTask that can execute only once.
     */
    private boolean copyFailed;

    SaveJpgsTask(ShareDocumentActivity activity) {
        super();
        this.activity = activity;
    }

    protected Void saveAllJpgs(Void ... args) {

        for (int page = 0; page < GalleryView.pageList.size(); page++) {
            File source = new File(GalleryView.pageList.get(page).getPath());
            // Only the page number goes through the format string; the path and name are appended
            // as they are. Nothing is inserted between currentPath and the name. Numbers are 1-based
            // with three-digit padding; page 1000 gives "_1000.jpg".
            File file = new File(ShareDocumentActivity.currentPath
                    + ShareDocumentActivity.documentNameField.getText()
                    .toString() + "_" + String.format("%03d.jpg", page + 1));

            // A failed copy is logged and recorded, and the loop goes on with the next page.
            try {
                ShareDocumentActivity.copyFile(source, file);
            } catch (IOException ex) {
                copyFailed = true;
                ex.printStackTrace();
            }
        }
        return null;
    }

    protected void showSaveResult(Void result) {

        ShareDocumentActivity.filterProgressBar.setVisibility(View.GONE);

        // The directory test also catches the case where mkdirs in onPreExecute did not create the
        // folder.
        if (new File(ShareDocumentActivity.currentPath).isDirectory() && !copyFailed) {
            Toast toast = Toast.makeText(
                    MainScreen.editModeView.getContext(),
                    MainScreen.editModeView.getResources().getString(
                            com.photomyne.albumscanner.R.string.messageForSuccSaveJPGinSD)
                            + ShareDocumentActivity.currentPath, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast toast = Toast.makeText(
                    MainScreen.editModeView.getContext(),
                    "Error 1", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ShareDocumentActivity.filterProgressBar.setVisibility(View.VISIBLE);

        // Runs on the UI thread before doInBackground, so the folder is created before any copy
        // starts.
        File folder = new File(ShareDocumentActivity.currentPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    protected Void doInBackground(Void... args) {
        return saveAllJpgs(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        showSaveResult(result);
    }
}
