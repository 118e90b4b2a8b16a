package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

import java.io.File;

/**
 * Deletes the selected documents of the documents panel (folder and original bitmaps), then goes
 * back to browsing.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DocumentsTouchListener owner;

    DeleteConfirmListener(DocumentsTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // From the end, so the lower indices stay valid while items are removed.
        for (int pos = GalleryView.documentAdapter.items.size() - 1; pos >= 0; pos--) {
            PhotoItem item = GalleryView.documentAdapter.items.get(pos);
            if (!item.isSelected())
                continue;
            String path = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/Documents/"
                    + item.folderName + "/" + item.getName() + "/";
            boolean shown = path.contentEquals(GalleryView.documentPath);
            if (shown) {
                GalleryView.pageAdapter.clear();
                GalleryView.pageAdapter.notifyDataSetChanged();
                GalleryView.pageList.clear();
                GalleryView.pageCount = 0;
                item.setImagePath(null);
                item.setPosition(0);
            }
            if (pos < GalleryView.selectedDocument)
                GalleryView.selectedDocument--;
            owner.documentsListView.deleteRecursive(new File(path));
            owner.documentsListView.deleteRecursive(new File(GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/"
                    + GalleryView.originalFolderName + "/" + item.folderName + "/" + item.getName() + "/"));
            // The document shown in the page gallery keeps its entry.
            if (!shown)
                GalleryView.documentAdapter.items.remove(pos);
        }
        DocumentsListView.browseMode = true;
        DocumentsListView.showEditButtons();
        GalleryView.documentAdapter.notifyDataSetChanged();
    }
}
