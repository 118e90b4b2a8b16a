package com.alreno.photoscannerpdftrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs when a download completes. It hides the progress dialog and starts a new install task for
 * the file recorded when the download was queued.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
    final DownloadLanguageListener ownerListener;
    private final LanguageDownloadInfo downloadInfo;

    DownloadCompleteReceiver(DownloadLanguageListener ownerListener, LanguageDownloadInfo downloadInfo) {
        this.ownerListener = ownerListener;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MainScreen.progressDialog.hide();
        // installTask is replaced each time, so the settings view holds the latest task.
        ownerListener.settingsView.installTask = new LanguageInstallTask(ownerListener.settingsView);
        ownerListener.settingsView.installTask.execute(downloadInfo.fileName);
    }
}
