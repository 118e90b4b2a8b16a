package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * Cancel in the delete dialog of the documents panel: clears the selection and goes back to
 * browsing.
 */
class DeleteDeclineListener implements DialogInterface.OnClickListener {
    final DocumentsTouchListener owner;

    DeleteDeclineListener(DocumentsTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < GalleryView.documentAdapter.items.size(); i++)
            GalleryView.documentAdapter.getItem(i).setSelected(false);
        DocumentsListView.browseMode = true;
        DocumentsListView.showEditButtons();
        GalleryView.documentAdapter.notifyDataSetChanged();
    }
}
