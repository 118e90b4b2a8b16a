package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * Clears pdfInProgress so the cancel listeners stop offering the save-cancel dialog. It then replaces the
 * cancel dialog with a new progress dialog.
 */
class ConfirmSaveAListener implements android.content.DialogInterface.OnClickListener {
    final ShareDocumentActivity activity;

    ConfirmSaveAListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        MainScreen.galleryView.pdfInProgress = false;

        ShareDocumentActivity.cancelDialog.cancel();
        ShareDocumentActivity.screenState = new SaveProgressDialog(activity, ShareDocumentActivity.instance);
        ShareDocumentActivity.screenState.show();
    }
}
