/*
 * Does the same as ScrollToLastItemRunnable: selects the last page, e.g. index 4 for five pages.
 */
package com.alreno.photoscannerpdftrial;

class ScrollToLastItemRunnableAlt implements Runnable {
    final MainScreen mainScreen;

    ScrollToLastItemRunnableAlt(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount - 1);
    }
}
