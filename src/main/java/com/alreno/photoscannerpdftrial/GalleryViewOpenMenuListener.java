/*
 * Routes the import menu to one of three sources: a PDF import, a JPG picked from the gallery, or
 * a JPG picked by browsing. An event is logged before each one. Only the gallery choice runs a
 * task; the other two call GalleryView methods directly.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class GalleryViewOpenMenuListener implements PopupMenu.OnMenuItemClickListener {
    final GalleryView view;

    GalleryViewOpenMenuListener(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.openPDF:{
                MainScreen.logFlurryEvent("Open PDF click from general menu");
                view.openPdfImport();
                return true;
            }
            case R.id.openJPGgallery:{
                MainScreen.logFlurryEvent("Open JPG (from Gallery) click from general menu");
                // execute() queues the PickImageTask on AsyncTask's default serial executor,
                // unlike the thread pool CancelWaitTask uses.
                new PickImageTask(view).execute();
                return true;
            }
            case R.id.openJPGbrowse:{
                MainScreen.logFlurryEvent("Open JPG (from Browser) click from general menu");
                view.openPdfBrowser();
                return true;
            }
        }
        return false;
    }
}
