/*
 * Page-number filter for index i that also keeps a reference to the load task creating it.
 */
package com.alreno.photoscannerpdftrial;

class IndexedFileFilter extends PageNumberFilter {
    final DocumentLoadTask task;

    IndexedFileFilter(DocumentLoadTask documentLoadTask, int i) {
        super(i);
        this.task = documentLoadTask;
    }
}
