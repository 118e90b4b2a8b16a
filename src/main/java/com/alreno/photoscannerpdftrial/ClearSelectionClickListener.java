/*
 * Handles a dialog button by clearing the selected flag on every PhotoItem in the shared document
 * adapter. It then restores the edit buttons, sets DocumentsActivity back to normal mode and
 * redraws the list so the cleared selection shows.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class ClearSelectionClickListener implements DialogInterface.OnClickListener {
    final DocumentsTouchListener2 owner;

    ClearSelectionClickListener(DocumentsTouchListener2 documentsTouchListener) {
        this.owner = documentsTouchListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        for (int i = 0; i < GalleryView.documentAdapter.items.size(); i++) {
            ((PhotoItem) GalleryView.documentAdapter.getItem(i)).setSelected(false);
        }
        DocumentsActivity.showEditButtons();
        DocumentsActivity.normalMode = true;
        GalleryView.documentAdapter.notifyDataSetChanged();
    }
}
