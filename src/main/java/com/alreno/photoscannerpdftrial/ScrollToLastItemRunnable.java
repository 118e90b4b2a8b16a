/*
 * Scrolls the gallery page list to its last page, index pageCount minus one, when run.
 */
package com.alreno.photoscannerpdftrial;

class ScrollToLastItemRunnable implements Runnable {
    final MainScreen mainScreen;

    ScrollToLastItemRunnable(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount - 1);
    }
}
