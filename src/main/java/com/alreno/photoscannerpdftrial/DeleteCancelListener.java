/*
 * Cancel button of the delete-confirmation dialog: clears every folder's selection, shows the edit
 * buttons again, sets isActive back to true and refreshes the list, so selection mode ends with
 * nothing deleted.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteFolderTouchListener owner;

    DeleteCancelListener(DeleteFolderTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < owner.owner.folderAdapter.items.size(); i++) {
            ((FolderItem) owner.owner.folderAdapter.getItem(i)).setSelected(false);
        }
        owner.owner.showEditButtons();
        owner.owner.isActive = true;
        owner.owner.folderAdapter.notifyDataSetChanged();
    }
}
