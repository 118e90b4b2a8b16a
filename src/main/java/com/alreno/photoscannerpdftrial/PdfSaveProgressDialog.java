/*
 * Spinner dialog showing the PDF save wait message; neither back nor a touch outside cancels it,
 * so it stays until code dismisses it.
 */
package com.alreno.photoscannerpdftrial;

import android.app.ProgressDialog;
import android.content.Context;

import com.photomyne.albumscanner.R;

public class PdfSaveProgressDialog extends ProgressDialog {

    final GalleryView gallery;
    public PdfSaveProgressDialog(GalleryView gallery, Context context) {
        super(context);
        this.gallery = gallery;
        setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
        setMessage(getContext().getString(R.string.messagePDFsaveWaitCancel));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
