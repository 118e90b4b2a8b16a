/*
 * Starts downloading an OCR language file through the system DownloadManager when a network is
 * available. It shows a progress dialog and registers a DownloadCompleteReceiver, which later
 * hides the dialog and starts installation. Without a network it shows an internet error instead.
 * In both cases the dialog that offered the download is cancelled.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.photomyne.albumscanner.R;

class DownloadLanguageListener implements View.OnClickListener {
    final PDFSettingsView settingsView;
    private final Context context;
    private final LanguageDownloadInfo downloadInfo;
    private final AlertDialog dialog;

    DownloadLanguageListener(PDFSettingsView settingsView, Context context, LanguageDownloadInfo downloadInfo, AlertDialog dialog) {
        this.settingsView = settingsView;
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no default network exists, and that null is the
        // only case sent to showInternetError.
        if (activeNetwork != null) {
            String urlToDownload = downloadInfo.url;
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlToDownload));
            request.setDescription(context.getString(R.string.OCRAddingNewLanguage));
            request.setTitle(downloadInfo.title);
            // Media scanning and the completion notification are set only on API 11 and above.
            if (Build.VERSION.SDK_INT >= 11) {
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            }

            // The file is saved as hiddenFolderName/tessdata/fileName in the public Download
            // folder (API 29+ takes only standard public folders). The install task later
            // receives that same fileName.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, GalleryView.hiddenFolderName + "/" + "tessdata/" + downloadInfo.fileName);

            DownloadManager manager = (DownloadManager) MainScreen.currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            // The receiver compares the ID returned by enqueue against each completion broadcast.
            long downloadId = manager.enqueue(request);

            // The progress dialog stays up until DownloadCompleteReceiver hides it.
            MainScreen.progressDialog.show();
            MainScreen.progressDialog.setMessage((context.getString(R.string.OCRDownload) + " " +
                    downloadInfo.title + "." +
                    context.getString(R.string.messgPlsWt) + " ..."));

            // A new receiver is registered on every click. It handles only this download's
            // completion and then unregisters itself.
            DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(this, downloadInfo, downloadId);
            // The receiver is registered on MainScreen.currentActivity and unregisters itself
            // through the context that its broadcast arrives with.
            MainScreen.currentActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } else {
            settingsView.showInternetError();
        }
        // This runs in both branches, after the download is queued or after the error is shown.
        dialog.cancel();
    }
}
