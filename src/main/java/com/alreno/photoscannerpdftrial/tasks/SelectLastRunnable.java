/*
 * Scrolls the page list view to the last page, index pageCount - 1, once
 * GalleryImporter.refreshGallery posts it after setting an adapter.
 */
package com.alreno.photoscannerpdftrial.tasks;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

class SelectLastRunnable implements Runnable {
    final GalleryImporter owner;

    SelectLastRunnable(GalleryImporter owner) {
        this.owner = owner;
    }

    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount - 1);
    }
}
