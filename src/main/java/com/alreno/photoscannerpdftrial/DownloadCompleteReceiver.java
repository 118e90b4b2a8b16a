package com.alreno.photoscannerpdftrial;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs when the download it was made for completes, then unregisters itself. It hides the
 * progress dialog and starts a new install task for the file recorded when the download was
 * queued.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
    final DownloadLanguageListener ownerListener;
    private final LanguageDownloadInfo downloadInfo;
    private final long downloadId;

    DownloadCompleteReceiver(DownloadLanguageListener ownerListener, LanguageDownloadInfo downloadInfo, long downloadId) {
        this.ownerListener = ownerListener;
        this.downloadInfo = downloadInfo;
        this.downloadId = downloadId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId)
            return;
        context.unregisterReceiver(this);
        MainScreen.progressDialog.hide();
        // installTask is replaced each time, so the settings view holds the latest task.
        ownerListener.settingsView.installTask = new LanguageInstallTask(ownerListener.settingsView);
        ownerListener.settingsView.installTask.execute(downloadInfo.fileName);
    }
}
