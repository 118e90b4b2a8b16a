/*
 * Posted after a save: scrolls the page list to the last page, hides the save task's preview panel
 * and shows the saved message.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;

import com.photomyne.albumscanner.R;

class UpdateListRunnable implements Runnable {
    final SaveImageTask task;

    UpdateListRunnable(SaveImageTask task) {
        this.task = task;
    }

    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount - 1);
        task.view.previewPanel.setVisibility(View.INVISIBLE);
        task.view.showMessage(task.view.getContext().getString(R.string.messageSave));
    }
}
