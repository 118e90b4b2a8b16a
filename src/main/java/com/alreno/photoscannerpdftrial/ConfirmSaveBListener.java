package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

/**
 * Clears shareInProgress so the cancel listeners stop offering the load-cancel dialog. It then
 * replaces the cancel dialog with a new progress dialog.
 */
class ConfirmSaveBListener implements android.content.DialogInterface.OnClickListener {
    final ShareDocumentActivity activity;

    ConfirmSaveBListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        MainScreen.galleryView.shareInProgress = false;

        ShareDocumentActivity.cancelDialog.cancel();
        ShareDocumentActivity.screenState = new SaveProgressDialog(activity, ShareDocumentActivity.instance);
        ShareDocumentActivity.screenState.show();
    }
}
