/*
 * Scrolls the page list to the last page, index pageCount − 1, reading pageCount when the runnable
 * runs.
 */
package com.alreno.photoscannerpdftrial.Utils;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

class SelectLastItemRunnable implements Runnable {

    @Override
    public void run() {
        MainScreen.galleryView.pageListView.setSelection(GalleryView.pageCount - 1);
    }
}
