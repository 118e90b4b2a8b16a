/*
 * Accepts only the file named by the page number zero-padded to three digits plus .jpg, e.g. 7
 * matches 007.jpg and 1234 matches 1234.jpg.
 */
package com.alreno.photoscannerpdftrial;

import java.io.File;
import java.io.FilenameFilter;

public class PageNumberFilter implements FilenameFilter {

    private int pageNumber = 0;

    public PageNumberFilter(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public boolean accept(File dir, String name) {
        String _stringOfName = String.format("%03d.jpg", pageNumber);
        return name.contentEquals(_stringOfName);
    }
}
