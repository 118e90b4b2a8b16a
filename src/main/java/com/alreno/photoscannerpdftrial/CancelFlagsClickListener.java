/*
 * On a view click, offers to cancel the background work that the shared galleryView flags mark as
 * running: the save-cancel dialog when pdfInProgress is set, the load-cancel dialog when
 * shareInProgress is set.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;

class CancelFlagsClickListener implements View.OnClickListener {
    final ShareDocumentActivity activity;

    CancelFlagsClickListener(ShareDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(MainScreen.galleryView.pdfInProgress)
            activity.showCancelSaveDialog();
        // This check is separate from the one above, so with both flags set both dialogs are
        // requested, one after the other.
        if(MainScreen.galleryView.shareInProgress)
            activity.showCancelLoadDialog();
    }
}
