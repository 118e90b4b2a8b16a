/*
 * Reloads the page gallery of the selected document. setItems stores the given list and starts a
 * GalleryReloadTask, and refreshGallery rebuilds the page list view from the static
 * GalleryView.pageList and updates that document's entry in the document list. Apart from items,
 * all the state it reads and writes lives in static fields of GalleryView and MainScreen.
 */
package com.alreno.photoscannerpdftrial.tasks;

import android.view.View;

import com.alreno.photoscannerpdftrial.GalleryAdapter;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.PhotoItem;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

public class GalleryReloader {
    int itemCount;
    int selectedIndex;

    ArrayList items = new ArrayList();

    /**
     * The list is stored as given, not copied, and the task starts at once, so it must be filled
     * before this call.
     */
    public void setItems(ArrayList items) {
        this.items = items;

        new GalleryReloadTask(this).execute();
    }

    /**
     * Touches views, so it must run on the UI thread. Here the adapter wraps GalleryView.pageList
     * itself, not a copy.
     */
    final void refreshGallery() {
        GalleryView.pageAdapter = new GalleryAdapter( Objects.requireNonNull( MainScreen.galleryView ),  MainScreen.galleryView.getContext(), R.layout.galleryitem, GalleryView.pageList);
        MainScreen.galleryView.pageListView.setAdapter(GalleryView.pageAdapter);
        // Posted rather than run directly, so setSelection runs on a later pass of the UI thread,
        // after setAdapter has taken effect.
        MainScreen.galleryView.pageListView.post(new ReloadSelectLastRunnable(this));
        if(GalleryView.helloScreenView.getVisibility() == View.VISIBLE) GalleryView.helloScreenView.setVisibility(View.INVISIBLE);
        ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setPosition(GalleryView.pageCount);
        // The thumbnail name comes from pageCount - 1, the last page: with 3 pages it is
        // documentPath + "th002.jpg". With no pages the entry keeps its old image and date.
        if (GalleryView.pageCount > 0) {
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setImagePath(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", GalleryView.pageCount - 1)).toString());
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).decodeThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setDateText(new Date(new File(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", (GalleryView.pageCount - 1))).toString()).lastModified()).toString());
        }

        MainScreen.galleryView.listenerEnabled = true;

        if(MainScreen.galleryView.pageListView.getVisibility()== View.INVISIBLE) MainScreen.galleryView.pageListView.setVisibility(View.VISIBLE);
    }
}
