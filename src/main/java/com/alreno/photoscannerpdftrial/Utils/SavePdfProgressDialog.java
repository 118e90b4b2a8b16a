/*
 * Spinner shown after the user confirms cancelling OCR, kept until OcrRecognitionTask finishes and
 * closes it. Neither the back key nor an outside tap can dismiss it.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.photomyne.albumscanner.R;

class SavePdfProgressDialog extends ProgressDialog {
    final OcrManager owner;

    public SavePdfProgressDialog(OcrManager owner, Context context) {
        super(context);

        this.owner = owner;
        setProgressStyle(STYLE_SPINNER);
        setMessage(getContext().getString(R.string.messagePDFsaveWaitCancel));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
