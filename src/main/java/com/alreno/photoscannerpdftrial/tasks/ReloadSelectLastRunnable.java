/*
 * Scrolls the page list view to the last page, index pageCount - 1, once
 * GalleryReloader.refreshGallery posts it after setting an adapter.
 */
package com.alreno.photoscannerpdftrial.tasks;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

class ReloadSelectLastRunnable implements Runnable {
    final GalleryReloader owner;

    ReloadSelectLastRunnable(GalleryReloader galleryReloader) {
        owner = galleryReloader;
    }

    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount - 1);
    }
}
