package com.alreno.photoscannerpdftrial.tasks;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.ScanPage;

import java.io.File;
import java.util.ArrayList;

/**
 * Rebuilds the page list from the reloader's page image paths (NNN.jpg, with the thumbnail
 * thNNN.jpg beside each): the pages are made and decoded in the background, then they replace
 * GalleryView.pageList on the UI thread and the gallery is refreshed.
 */
class GalleryReloadTask extends AsyncTask<Void, Void, ArrayList<ScanPage>> {
    final GalleryReloader owner;

    GalleryReloadTask(GalleryReloader owner) {
        this.owner = owner;
    }

    @Override
    protected ArrayList<ScanPage> doInBackground(Void... params) {
        ArrayList<ScanPage> pages = new ArrayList<ScanPage>();
        for (int i = 0; i < owner.items.size(); i++) {
            File image = new File((String) owner.items.get(i));
            ScanPage page = new ScanPage(i, image.getPath(), new File(image.getParentFile(), "th" + image.getName()).getPath());
            page.loadBitmap(GalleryView.thumbWidthPx, GalleryView.thumbHeightPx);
            pages.add(page);
        }
        return pages;
    }

    @Override
    protected void onPostExecute(ArrayList<ScanPage> pages) {
        GalleryView.pageList.clear();
        GalleryView.pageList.addAll(pages);
        GalleryView.pageCount = pages.size();
        owner.itemCount = pages.size();
        owner.refreshGallery();
    }
}
