/*
 * OK handler for ChooseSavePathListener's notice; its empty body means pressing OK changes no path
 * or setting.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

class SavePathDialogOkListener implements DialogInterface.OnClickListener {
    final ChooseSavePathListener ownerListener;

    SavePathDialogOkListener(ChooseSavePathListener ownerListener) {
        this.ownerListener = ownerListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
