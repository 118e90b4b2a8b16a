/*
 * Yes button of the delete-confirmation dialog. It collects the indexes of selected folders,
 * deletes each folder's directory under Documents and its matching directory under the originals
 * folder, removes the item from the adapter list, and then returns the folders screen to its
 * normal state. When nothing is selected only that reset runs.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * owner.owner reaches the FoldersActivity whose adapter, flags and deleteRecursively this listener
 * uses.
 */
class DeleteFoldersConfirmListener implements DialogInterface.OnClickListener{    final DeleteFolderTouchListener owner;

    DeleteFoldersConfirmListener(DeleteFolderTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Indexes into folderAdapter.items of every selected item, gathered in ascending
            // order.
            List<Integer> ressa = new ArrayList<Integer>();
            if (owner.owner.folderAdapter.items.size() > 0) {
                for (int i = 0; i < owner.owner.folderAdapter.items.size(); i++) {
                    if (((FolderItem) owner.owner.folderAdapter.items.get(i)).isSelected()) {
                        ressa.add(i);
                    }
                }
            }
            if (ressa.size() > 0){
                // remove from the end so the remaining indexes stay valid
                Collections.sort(ressa, Collections.reverseOrder());
                // Example: with items 1 and 3 selected, 3 is removed first, so item 1 is still at
                // index 1 when its turn comes.
                for (int i: ressa) {
                    // Paths are built from the item's name while it is still in the list; the item
                    // is removed only at the end of this iteration.
                    String folderToDelete = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/Documents/" +
                            ((FolderItem) owner.owner.folderAdapter.items.get(i)).getName();
                    String mainFolder = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/Documents/" +
                            ((FolderItem) owner.owner.folderAdapter.items.get(i)).getName() + "/";
                    String originalFolder = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/" + GalleryView.originalFolderName + "/" +
                            ((FolderItem) owner.owner.folderAdapter.items.get(i)).getName() + "/";
                    File docFolder = new File(folderToDelete);
                    // Both the document directory and its directory in the originals folder are
                    // deleted for the same name.
                    owner.owner.deleteRecursively(docFolder);
                    docFolder = new File(originalFolder);
                    owner.owner.deleteRecursively(docFolder);
                    owner.owner.folderAdapter.items.remove(i);

                }
                // Both branches end the same way: edit buttons shown, isActive true and the list
                // refreshed so removed rows disappear.
                owner.owner.showEditButtons();
                owner.owner.isActive = true;
                owner.owner.folderAdapter.notifyDataSetChanged();
            }else {
                owner.owner.showEditButtons();
                owner.owner.isActive = true;
                owner.owner.folderAdapter.notifyDataSetChanged();
            }

        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
    }
}
