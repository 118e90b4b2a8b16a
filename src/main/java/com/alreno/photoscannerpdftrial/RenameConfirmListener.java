package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK of the plain rename dialog (showRenameDialog): renames the document like
 * RenameDocumentConfirmListener; a taken name only shows the toast.
 */
class RenameConfirmListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;
    final EditText input;
    final String oldName;

    RenameConfirmListener(GalleryView gallery, EditText input, String oldName) {
        this.gallery = gallery;
        this.input = input;
        this.oldName = oldName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RenameDocumentConfirmListener.renameDocument(gallery, input.getText().toString().trim());
    }
}
