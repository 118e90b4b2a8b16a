/*
 * Coordinates one OCR run over a bitmap loaded from a file, together with the dialogs around it.
 * loadBitmap starts BatchBitmapLoadTask, which shows a spinner and on success calls startOcr.
 * OcrRecognitionTask then runs the recognizer, and its progress listener swaps the spinner for the
 * progress dialog built in the constructor. The flags processing, pendingDisplay and readyToShow
 * are shared with these helper classes. completionListener must be set before a run ends, because
 * it is called without a null check.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

public class OcrManager {
    ProgressDialog loadingDialog;
    Context context;
    AlertDialog progressAlert;
    AlertDialog cancelDialog;
    ProgressBar progressBar;
    SavePdfProgressDialog saveDialog;

    CompletionListener completionListener;

    Bitmap bitmap;
    public OcrRegionManager recognizer;

    public OcrManager(Context context) {
        this.context = context;
        // The progress dialog is built once here but shown only later, when OCR progress first
        // reaches 30.
        initProgressDialog(this.context.getResources().getString(R.string.progressOCRPageNumber));
    }

    /**
     * readyToShow is true from when the progress dialog is posted for showing until OCR ends or
     * the user confirms cancel. processing spans from a successful load to the end of recognition.
     */
    public boolean readyToShow, processing;
    boolean pendingDisplay;

    public void loadBitmap(String bitmapPath) {
        new BatchBitmapLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmapPath);
    }

    final void startOcr() {
        new OcrRecognitionTask(this).execute();
    }

    private void initProgressDialog(String title) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.pdfgenerationdialog, null);

        dialogView.findViewById(R.id.buttonCancelLoading).setOnClickListener(new CancelClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside taps don't close it; the key listener still
        // receives back presses.
        builder.setCancelable(false);
        builder.setOnKeyListener(new CancelKeyListener(this));  // on back button

        progressAlert = builder.create();
        progressAlert.setTitle(title);

        progressAlert.setView(dialogView);

        progressBar = (ProgressBar) dialogView.findViewById(R.id.progressBarHorizontal);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.olderbarstyle));
    }

    final void showLoadingDialog() {
        // A new spinner is built only when none is showing, so repeated loads don't stack them.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(MainScreen.galleryView.getContext().getString(R.string.progressDialogLoading));
            loadingDialog.show();
        }
    }

    public void confirmCancel() {
        AlertDialog.Builder confirmCancelDialog = new AlertDialog.Builder(context);
        confirmCancelDialog.setTitle(context.getString(R.string.messageCancelOCRtitle));
        confirmCancelDialog.setMessage(context.getString(R.string.messageCancelOCRmessage));
        // Yes stops recognition through StartOcrListener. The dialog is kept in cancelDialog so
        // OcrRecognitionTask can close it when OCR ends.
        confirmCancelDialog.setPositiveButton(context.getString(R.string.Yes), new StartOcrListener(this));
        confirmCancelDialog.setNegativeButton(context.getString(R.string.No), new NoOpClickListener(this));

        cancelDialog = confirmCancelDialog.create();
        cancelDialog.show();
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }
}
