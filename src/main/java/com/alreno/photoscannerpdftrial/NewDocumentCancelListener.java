/*
 * Cancel handler for the new-document name dialog; its empty onClick means cancelling only closes
 * the dialog and creates nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class NewDocumentCancelListener implements DialogInterface.OnClickListener {
    final NewDocumentTouchListener parent;

    NewDocumentCancelListener(NewDocumentTouchListener newDocumentTouchListener) {
        this.parent = newDocumentTouchListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
