package com.alreno.photoscannerpdftrial.ForShareView;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.alreno.photoscannerpdftrial.ForSlider.PagerView;
import com.alreno.photoscannerpdftrial.Utils.CompletionListener;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;
import com.photomyne.albumscanner.R;

/**
 * OCR of the image shown in one PagerView (a pager page or the share screen's view). The view's
 * progress bar shows the progress and the view draws the regions and words found so far;
 * the listener learns at the end whether it ran to the end or was cancelled.
 */
public class OcrManager {
    /** The engine of the current run; PagerView draws its regions. */
    public OcrRegionManager ocrEngine;
    public ProgressBar progressBar;
    /** Set from startRecognition until the listener has been told of the end. */
    public volatile boolean ocrDone;
    /** Set while recognition runs and can still be cancelled. */
    public volatile boolean ocrRunning;

    CompletionListener listener;
    PagerView view;
    AlertDialog cancelDialog;
    volatile boolean cancelled;

    public void setListener(CompletionListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the text of bitmap, or of the part inside area when area is not null. The view shows
     * the progress and the regions.
     */
    public void startRecognition(Bitmap bitmap, Rect area, PagerView view) {
        this.view = view;
        Bitmap source = area == null ? bitmap
                : Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
        new PageOcrTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);
    }

    public void showCancelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(R.string.messageCancelOCRtitle);
        builder.setMessage(R.string.messageCancelOCRmessage);
        builder.setPositiveButton(R.string.Yes, new OcrCancelConfirmListener(this));
        builder.setNegativeButton(R.string.No, null);
        cancelDialog = builder.create();
        cancelDialog.show();
    }

    /** Stops a running recognition; the listener then gets WITH_INTERRUPTION. */
    public void cancel() {
        if (!ocrRunning) return;
        ocrRunning = false;
        cancelled = true;
        if (ocrEngine != null) ocrEngine.stopOcr();
    }
}
