package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Runs after a language download completes. It moves the downloaded file from
 * <public Download folder>/<hiddenFolderName>/tessdata/ into
 * <sdCardRoot>/<hiddenFolderName>/tessdata/tesseract-ocr/tessdata/, where OCR and the language
 * selector read it, behind the settings view's "adding new language" spinner. On success the
 * selector opens again with the new language; otherwise the no-network notice shows.
 */
class LanguageInstallTask extends AsyncTask<String, Void, Boolean> {
    final PDFSettingsView settingsView;

    LanguageInstallTask(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        PDFSettingsView.progress.show();
    }

    @Override
    protected Boolean doInBackground(String... fileNames) {
        String fileName = fileNames[0];
        // The same place DownloadManager.Request.setDestinationInExternalPublicDir wrote to.
        File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), GalleryView.hiddenFolderName + "/tessdata/" + fileName);
        File tessdataDir = new File(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + "/tessdata/tesseract-ocr/tessdata/");
        if (!downloaded.exists() || downloaded.length() == 0)
            return false;
        if (!tessdataDir.exists())
            tessdataDir.mkdirs();
        File installed = new File(tessdataDir, fileName);
        try {
            ShareDocumentActivity.copyFile(downloaded, installed);
        } catch (IOException e) {
            e.printStackTrace();
            installed.delete();
            return false;
        }
        downloaded.delete();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean installed) {
        PDFSettingsView.progress.dismiss();
        if (installed)
            settingsView.openLanguageSelector();
        else
            settingsView.showInternetError();
    }
}
