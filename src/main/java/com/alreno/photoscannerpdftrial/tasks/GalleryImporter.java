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

/**
 * Imports JPG files into the current document and refreshes the gallery. The file work runs in
 * JpgImportTask, which calls back into refreshGallery.
 */
public class GalleryImporter {
    ArrayList paths = new ArrayList();

    int progress;

    /**
     * The list is stored by reference, not copied, so the caller must not change it while the task
     * runs.
     */
    public void startImport(ArrayList paths) {

        this.paths = paths;

        JpgImportTask task = new JpgImportTask(this);
        task.execute();
    }

    /**
     * Touches views, so it must run on the UI thread; it is called from onProgressUpdate. The
     * adapter is rebuilt each time so pages added since the last call show up. It holds a copy of
     * the list: the import goes on adding to pageList on its own thread, and the list view must
     * not see its adapter change between two layouts.
     */
    final void refreshGallery() {
        GalleryView.pageAdapter = new GalleryAdapter(Objects.requireNonNull(MainScreen.galleryView),  MainScreen.galleryView.getContext(), R.layout.galleryitem, new ArrayList<>(GalleryView.pageList));
        MainScreen.galleryView.pageListView.setAdapter(GalleryView.pageAdapter);
        // Posted so that the selection runs after the list has taken the new adapter.
        MainScreen.galleryView.pageListView.post(new SelectLastRunnable(this));

        if(GalleryView.helloScreenView.getVisibility() == View.VISIBLE) GalleryView.helloScreenView.setVisibility(View.INVISIBLE);

        ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setPosition(GalleryView.pageCount);
        // With no pages there is no last thumbnail to show, and pageCount - 1 would be -1.
        if (GalleryView.pageCount > 0) {
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setImagePath(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", GalleryView.pageCount - 1)).toString());
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).decodeThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
            ((PhotoItem) GalleryView.documentAdapter.items.get(GalleryView.selectedDocument)).setDateText(new Date(new File(new StringBuilder(String.valueOf(GalleryView.documentPath)).append(String.format("th%03d.jpg", (GalleryView.pageCount - 1))).toString()).lastModified()).toString());
        }
        MainScreen.galleryView.listenerEnabled = true;

        if(MainScreen.galleryView.pageListView.getVisibility() == View.INVISIBLE) MainScreen.galleryView.pageListView.setVisibility(View.VISIBLE);
    }
}
