/*
 * Handles the Yes button of the delete-documents dialog. It collects the selected entries of the
 * shared documentAdapter, deletes each entry's folder under Documents and its folder of original
 * bitmaps, and drops the entry from the list. If the document shown in the page gallery is among
 * them, the gallery is emptied and that list entry stays in the list. Afterwards the edit buttons
 * come back and normalMode is set to true.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DeleteConfirmListener2 implements android.content.DialogInterface.OnClickListener {
    final DocumentsTouchListener2 owner;

    DeleteConfirmListener2(DocumentsTouchListener2 owner){
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        try {

            // Indexes of the selected items, collected in ascending order.
            List<Integer> positions = new ArrayList<Integer>();
            if (GalleryView.documentAdapter.items.size() > 0) {

                for (int i = 0; i < GalleryView.documentAdapter.items.size(); i++) {
                    if (GalleryView.documentAdapter.items.get(i).isSelected())
                        positions.add(i);
                }
            }

            if (positions.size() > 0) {

                // Deleting from the highest index down keeps the indexes still waiting valid. For
                // example, with 1 and 3 selected, removing 3 and then 1 hits both items, while
                // removing 1 first would shift the old item 3 to index 2.
                Collections.sort(positions,
                        Collections.reverseOrder());

                for (int i : positions) {

                    int pos = i;

                    // Folder of this document under Documents; this is the path that gets deleted.
                    String name = GalleryView.imageSaveRoot + "/"
                            + GalleryView.hiddenFolderName + "/"
                            + "Documents" + "/"
                            + GalleryView.documentAdapter.items.get(pos).folderName
                            + "/" + GalleryView.documentAdapter.items.get(pos).getName();

                    // The same path with a trailing slash, the form that is compared with
                    // GalleryView.documentPath.
                    String name2 = GalleryView.imageSaveRoot + "/"
                            + GalleryView.hiddenFolderName + "/"
                            + "Documents" + "/"
                            + GalleryView.documentAdapter.items.get(pos).folderName
                            + "/" + GalleryView.documentAdapter.items.get(pos).getName()
                            + "/";

                    // if deleted document was shown in Page Gallery
                    // remove all its pages from gallery and also from "Select
                    // document" button and set imagePath = null
                    if (name2.contentEquals(GalleryView.documentPath)) {
                        // The adapter, pageList and pageCount are cleared together so the gallery
                        // has no pages left. The entry at selectedDocument gets a null image path
                        // and position 0.
                        GalleryView.pageAdapter.clear();
                        GalleryView.pageAdapter.notifyDataSetChanged();
                        GalleryView.pageList.clear();
                        GalleryView.pageCount = 0;
                        GalleryView.documentAdapter.items
                                .get(GalleryView.selectedDocument)
                                .setImagePath(null);
                        GalleryView.documentAdapter.items
                                .get(GalleryView.selectedDocument)
                                .setPosition(0);
                    }
                    // correction of selected document position
                    if (pos < GalleryView.selectedDocument)
                        GalleryView.selectedDocument--;

                    // Both folders are deleted before the entry is removed, because both paths are
                    // built from the item at pos.
                    owner.activity.deleteRecursively(new File(name));
                    // Delete bitmaps
                    owner.activity.deleteRecursively(new File(GalleryView.imageSaveRoot + "/"
                            + GalleryView.hiddenFolderName + "/"
                            + GalleryView.originalFolderName + "/"
                            + GalleryView.documentAdapter.items.get(pos).folderName
                            + "/" + GalleryView.documentAdapter.items.get(pos).getName()
                            + "/"));

                    // The entry of the document that was shown in the gallery is left in the list;
                    // every other selected entry is removed.
                    if (!name2.contentEquals(GalleryView.documentPath))
                        GalleryView.documentAdapter.items.remove(pos);
                }

                DocumentsActivity.showEditButtons();

                // DocumentsTouchListener2 reads normalMode on the next tap to decide between
                // entering selection mode and asking for deletion.
                DocumentsActivity.normalMode = true;
                GalleryView.documentAdapter.notifyDataSetChanged();

            } else {

                // Nothing was selected: it leaves selection mode the same way, without deleting
                // anything.
                DocumentsActivity.showEditButtons();
                DocumentsActivity.normalMode = true;
                GalleryView.documentAdapter
                        .notifyDataSetChanged();
            }
        } catch (NumberFormatException e) {
            // A NumberFormatException is printed and ends the loop early; other exceptions are not
            // caught here.
            System.out.println("Could not parse " + e);
        }
    }


}
