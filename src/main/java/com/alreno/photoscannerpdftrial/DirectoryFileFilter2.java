/*
 * FileFilter that accepts only directories; NewDocumentConfirmListener passes it to listFiles to
 * collect existing document folder names.
 */
package com.alreno.photoscannerpdftrial;

import java.io.File;
import java.io.FileFilter;

class DirectoryFileFilter2 implements FileFilter {
    final NewDocumentConfirmListener parent;

    DirectoryFileFilter2(NewDocumentConfirmListener newDocumentConfirmListener) {
        this.parent = newDocumentConfirmListener;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
