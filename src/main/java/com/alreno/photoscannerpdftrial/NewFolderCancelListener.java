/*
 * Cancel button of the new-folder name dialog; it performs no action, so no directory or list
 * entry is created.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class NewFolderCancelListener implements DialogInterface.OnClickListener {
    final NewFolderTouchListener owner;

    NewFolderCancelListener(NewFolderTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do on dismiss
    }
}
