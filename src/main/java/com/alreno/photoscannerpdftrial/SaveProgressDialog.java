/*
 * A spinner-style progress dialog shown while a save is in progress. It cannot be dismissed with
 * Back or by touching outside it.
 */
package com.alreno.photoscannerpdftrial;

import android.app.ProgressDialog;
import android.content.Context;

import com.photomyne.albumscanner.R;

public class SaveProgressDialog extends ProgressDialog {
    final ShareDocumentActivity activity;

    /**
     * The activity and the context may be different objects; the confirm listeners pass
     * ShareDocumentActivity.instance as the context.
     */
    public SaveProgressDialog(ShareDocumentActivity activity, Context cnt) {
        super(cnt);
        this.activity = activity;

        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setMessage(getContext().getString(R.string.messagePDFsaveWaitCancel));
        // With cancel turned off, the dialog stays until code dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }


}
