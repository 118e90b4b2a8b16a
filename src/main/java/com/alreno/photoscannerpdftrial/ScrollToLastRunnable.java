/*
 * Selects the last row of the gallery page list; with pageCount zero it passes -1.
 */
package com.alreno.photoscannerpdftrial;

class ScrollToLastRunnable implements Runnable {
    final ImportPdfTask task;

    ScrollToLastRunnable(ImportPdfTask task)
    {
        this.task=task;
    }

    @Override
    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount-1);
    }
}
