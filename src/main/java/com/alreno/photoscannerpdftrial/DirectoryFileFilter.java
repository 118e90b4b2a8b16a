/*
 * A file filter that accepts only directories: it returns true when the path is a directory and
 * false for plain files or paths that don't exist.
 */
package com.alreno.photoscannerpdftrial;

import java.io.File;
import java.io.FileFilter;

class DirectoryFileFilter implements FileFilter {
    final GalleryView view;

    DirectoryFileFilter(GalleryView view) {
        this.view=view;
    }

    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
            return true;
        }
        return false;
    }
}
