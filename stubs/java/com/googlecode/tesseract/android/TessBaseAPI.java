// Stand-in for outside code: com.googlecode.tesseract.android.TessBaseAPI, the app's customised tess-two
// (not served). It hands the work on to bytedeco's Tesseract. As in tess-two, init(dataPath, lang) reads
// <dataPath>/tessdata/<lang>.traineddata. The customised part: getUTF8TextProgress() starts recognition
// in the background and returns at once; while it runs, progress (0..100) and ocrBlocks (the boxes of the
// words done so far, in Tesseract's bottom-up y) grow; at the end text holds the result and isFinishRecogn
// turns true. StopGetUTF8TextProgressProcess() asks a running recognition to stop.
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.googlecode.leptonica.android.Pixa;
import com.googlecode.leptonica.android.ReadFile;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Pointer;
import org.bytedeco.javacpp.PointerPointer;
import org.bytedeco.leptonica.BOXA;
import org.bytedeco.leptonica.global.leptonica;
import org.bytedeco.tesseract.CANCEL_FUNC;
import org.bytedeco.tesseract.ETEXT_DESC;
import org.bytedeco.tesseract.PROGRESS_FUNC2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TessBaseAPI {

    /** Word boxes found so far, image pixels with y counted from the bottom (Tesseract's own). */
    public volatile List<Rect> ocrBlocks;
    public volatile boolean isFinishRecogn;
    public volatile String text;
    public volatile int progress;

    private final org.bytedeco.tesseract.TessBaseAPI api = new org.bytedeco.tesseract.TessBaseAPI();
    private volatile boolean ended;
    private volatile boolean stopRequested;
    private Thread recognition;

    /** Running recognitions by the address of their monitor, for the shared native callbacks. */
    private static final Map<Long, TessBaseAPI> RUNNING = new ConcurrentHashMap<Long, TessBaseAPI>();
    private static CANCEL_FUNC cancelCallback;
    private static PROGRESS_FUNC2 progressCallback;

    public TessBaseAPI() {
    }

    /** False if Tesseract can't load the language; the engine then finds no regions and no text. */
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        boolean ok = api.Init(tessdata.getAbsolutePath() + File.separator, language) == 0;
        if (ok) ended = false;
        return ok;
    }

    public void setPageSegMode(int mode) {
        checkNotEnded();
        api.SetPageSegMode(mode);
    }

    public void setImage(Bitmap bmp) {
        checkNotEnded();
        // Tesseract keeps its own copy of the image.
        api.SetImage(ReadFile.readBitmap(bmp).getNativePix());
    }

    /**
     * Layout analysis only: the boxes of the text blocks, top-down image pixels. A page with no
     * blocks gives no boxes.
     */
    public Pixa getRegions() {
        checkNotEnded();
        BOXA boxa = api.GetRegions((PointerPointer) null);
        ArrayList<Rect> rects = new ArrayList<Rect>();
        if (boxa == null || boxa.isNull()) return new Pixa(rects);
        int[] x = new int[1], y = new int[1], w = new int[1], h = new int[1];
        for (int i = 0, n = leptonica.boxaGetCount(boxa); i < n; i++) {
            if (leptonica.boxaGetBoxGeometry(boxa, i, x, y, w, h) == 0) {
                rects.add(new Rect(x[0], y[0], x[0] + w[0], y[0] + h[0]));
            }
        }
        leptonica.boxaDestroy(boxa);
        return new Pixa(rects);
    }

    /** Starts recognising the image on a background thread and returns at once. */
    public void getUTF8TextProgress() {
        checkNotEnded();
        isFinishRecogn = false;
        stopRequested = false;
        progress = 0;
        text = null;
        ocrBlocks = new CopyOnWriteArrayList<Rect>();
        recognition = new Thread(new Recognition(), "TessBaseAPI-recognition");
        recognition.setDaemon(true);
        recognition.start();
    }

    /** Asks a running recognition to stop; it then finishes with what it has. */
    public void StopGetUTF8TextProgressProcess() {
        stopRequested = true;
    }

    /** Frees the engine. A running recognition is stopped and waited for first. */
    public void end() {
        if (ended) return;
        stopRequested = true;
        joinRecognition();
        api.End();
        ended = true;
    }

    /** Drops the image and results; does nothing once the engine has ended. */
    public void clear() {
        if (ended) return;
        joinRecognition();
        api.Clear();
    }

    private void joinRecognition() {
        Thread t = recognition;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void checkNotEnded() {
        if (ended) throw new IllegalStateException("TessBaseAPI has ended");
    }

    private class Recognition implements Runnable {
        @Override
        public void run() {
            ETEXT_DESC monitor = new ETEXT_DESC();
            monitor.cancel(cancelCallback());
            monitor.cancel_this(monitor);
            monitor.progress_callback2(progressCallback());
            RUNNING.put(monitor.address(), TessBaseAPI.this);
            String result = null;
            try {
                api.Recognize(monitor);
                BytePointer utf8 = api.GetUTF8Text();
                if (utf8 != null && !utf8.isNull()) {
                    result = utf8.getString(StandardCharsets.UTF_8);
                    utf8.deallocate();
                }
            } finally {
                RUNNING.remove(monitor.address());
                monitor.deallocate();
                text = result;
                progress = 100;
                isFinishRecogn = true;
            }
        }
    }

    void onWord(int progressValue, int left, int right, int top, int bottom) {
        progress = progressValue;
        // top/bottom arrive bottom-up already, as the fork reported them.
        ocrBlocks.add(new Rect(left, top, right, bottom));
    }

    private static synchronized CANCEL_FUNC cancelCallback() {
        if (cancelCallback == null) cancelCallback = new CancelCallback();
        return cancelCallback;
    }

    private static synchronized PROGRESS_FUNC2 progressCallback() {
        if (progressCallback == null) progressCallback = new ProgressCallback();
        return progressCallback;
    }

    /** Tesseract asks after every word whether to stop; cancel_this is the monitor. */
    private static class CancelCallback extends CANCEL_FUNC {
        @Override
        public boolean call(Pointer cancelThis, int words) {
            TessBaseAPI owner = cancelThis == null ? null : RUNNING.get(cancelThis.address());
            return owner != null && owner.stopRequested;
        }
    }

    /** Tesseract reports every word's box (bottom-up y) right after updating the monitor's progress. */
    private static class ProgressCallback extends PROGRESS_FUNC2 {
        @Override
        public boolean call(ETEXT_DESC monitor, int left, int right, int top, int bottom) {
            TessBaseAPI owner = monitor == null ? null : RUNNING.get(monitor.address());
            if (owner != null) owner.onWord(monitor.progress(), left, right, top, bottom);
            return true;
        }
    }
}
