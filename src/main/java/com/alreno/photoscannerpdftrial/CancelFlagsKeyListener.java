/*
 * A dialog key listener that turns a completed Back press into the same cancel prompts as
 * CancelFlagsClickListener, choosing the save or load cancel dialog from the galleryView flags.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CancelFlagsKeyListener implements android.content.DialogInterface.OnKeyListener {
    final ShareDocumentActivity activity;

    CancelFlagsKeyListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acts only on the release of a Back press that was not canceled, so the key-down event
        // and aborted presses fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_UP)
                && !event.isCanceled()) {
            if(MainScreen.galleryView.pdfInProgress)
                activity.showCancelSaveDialog();
            if(MainScreen.galleryView.shareInProgress)
                activity.showCancelLoadDialog();
            // Returns true for that Back release even when neither flag is set, which consumes the
            // key so Back does not cancel the dialog itself.
            return true;
        }
        return false;

    }
}
