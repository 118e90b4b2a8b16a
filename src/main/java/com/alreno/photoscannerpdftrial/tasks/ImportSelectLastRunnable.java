/*
 * Scrolls the page list view to the last page, index pageCount - 1, once the import task posts it
 * after setting an adapter.
 */
package com.alreno.photoscannerpdftrial.tasks;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

class ImportSelectLastRunnable implements Runnable {
    final JpgImportTask owner;

    ImportSelectLastRunnable(JpgImportTask owner) {
        this.owner = owner;
    }

    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount - 1);
    }
}
