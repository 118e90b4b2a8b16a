/*
 * OK handler for the duplicate-name alert; onClick does nothing, so pressing it only closes the
 * alert through the dialog's default dismissal.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class DuplicateNameDismissListener implements DialogInterface.OnClickListener {
    final NewDocumentConfirmListener parent;

    DuplicateNameDismissListener(NewDocumentConfirmListener newDocumentConfirmListener) {
        this.parent = newDocumentConfirmListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
    }
}
