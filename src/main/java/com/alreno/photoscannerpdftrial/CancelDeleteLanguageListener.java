/*
 * Handles the Cancel button of the delete-language confirmation; its empty body leaves the trained
 * data and the OCR selection unchanged.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class CancelDeleteLanguageListener implements DialogInterface.OnClickListener {
    final DeleteLanguageListener ownerListener;

    CancelDeleteLanguageListener(DeleteLanguageListener ownerListener) {
        this.ownerListener = ownerListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
