/*
 * A dialog button listener whose onClick does nothing, so the button only closes the dialog, as
 * AlertDialog buttons do by default.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class DismissDialogNoOpListener implements android.content.DialogInterface.OnClickListener {
    final ShareDocumentActivity activity;

    DismissDialogNoOpListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // do nothing
    }
}
