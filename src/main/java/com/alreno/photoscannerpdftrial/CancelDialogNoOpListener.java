/*
 * A dialog button listener with an empty onClick, so pressing the button only dismisses the
 * dialog, as AlertDialog buttons do by default.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class CancelDialogNoOpListener implements android.content.DialogInterface.OnClickListener {
    final ShareDocumentActivity activity;

    CancelDialogNoOpListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
