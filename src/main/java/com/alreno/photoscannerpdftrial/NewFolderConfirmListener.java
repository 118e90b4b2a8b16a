/*
 * OK button of the new-folder dialog. It reads the typed name and rejects it if any entry in
 * GalleryView.folderList already has that exact name. Otherwise it creates the directory under
 * Documents, adds a FolderItem, re-sorts the list by name and refreshes FoldersActivity's adapter.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.util.Collections;

class NewFolderConfirmListener implements DialogInterface.OnClickListener {
    final NewFolderTouchListener owner;
    private final EditText editText;

    NewFolderConfirmListener(NewFolderTouchListener owner, EditText editText) {
        this.owner = owner;
        this.editText = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String typedName = editText.getText().toString();
        // The match is exact and case-sensitive: an existing "Scans" blocks "Scans" but not
        // "scans"; a rejected name closes the dialog with no message.
        boolean add = true;
        if(GalleryView.folderList.size()>0) {
            for (int i = 0; i < GalleryView.folderList.size(); i++) {
                if (((FolderItem) GalleryView.folderList.get(i)).getName().contentEquals(typedName)) {
                    add = false;
                }
            }
        }
        if(add) {
            try {
                String newFolderName = editText.getText().toString();
                String newFolderPath = GalleryView.imageSaveRoot +
                        "/" + GalleryView.hiddenFolderName +
                        "/Documents" +
                        "/" + newFolderName +
                        "/";
                File newFolderDir = new File(newFolderPath);
                // mkdirs also creates missing parent directories; its result is not checked, and
                // the isDirectory test below decides instead.
                if(!newFolderDir.exists()) newFolderDir.mkdirs();
                // An empty name resolves to the Documents directory itself, which is a directory,
                // so only the emptiness test keeps it out of the list; a failed creation also
                // returns with no list change.
                if(newFolderName.isEmpty() || !newFolderDir.isDirectory()) return;

                GalleryView.folderList.add(new FolderItem(newFolderName));
                // Sorting after each add keeps folderList in FolderItemComparator's name order.
                Collections.sort(GalleryView.folderList, new FolderItemComparator());
                FoldersActivity.folderAdapter.notifyDataSetChanged();
            } catch (NumberFormatException nfe) {
                System.out.println("Could not parse " + nfe);
            }
        }
    }
}
