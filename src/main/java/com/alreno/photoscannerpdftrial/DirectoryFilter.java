/*
 * File filter that accepts a path only when it is a directory, so listing with it yields
 * subfolders alone.
 */
package com.alreno.photoscannerpdftrial;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
    final GalleryView galleryView;

    DirectoryFilter(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory();
    }
}
