/*
 * Splits a page bitmap into text regions and runs one parallel Tesseract task per region.
 * detectRegions merges a temporary engine's block boxes and fills three index-aligned lists.
 * startOcr crops each region and launches its OcrWorker. monitorProgress blocks and polls
 * area-weighted progress until every worker is finished; getText or collectText then joins the
 * results in region order. detectRegions must precede startOcr, stopOcr cancels and finishOcr
 * frees the engines, and the lists are only appended to.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OcrRegionManager {
    int imageWidth, imageHeight;
    /**
     * Index i of these three lists describes the same region; regionRects stays in image pixels
     * while scaleRegions rescales textRegions for drawing.
     */
    List regionRects = new ArrayList();
    List textRegions = new ArrayList();
    List ocrThreads = new ArrayList();
    /**
     * Last value from calculateProgress; left unchanged when that calculation fails.
     */
    int progress = 0;

    /**
     * Static, so collectText keeps appending across managers and runs; nothing here resets it.
     */
    public static String recognizedText = "";
    /**
     * Static mode that decides where monitorProgress sends progress.
     */
    public static ScanMode ocrMode;

    private ProgressListener progressListener;
    /**
     * Derived from image height in detectRegions and read only by areNeighbours.
     */
    private float minGap, minRegionHeight;

    /**
     * Volatile because stopOcr may set it from another thread while startOcr's loop reads it.
     */
    private volatile boolean stopped;

    private Rect unionRect(Rect area1, Rect area2) {
        int left = (area1.left < area2.left) ? (area1.left) : (area2.left);
        int right = (area1.right > area2.right) ? (area1.right) : (area2.right);
        int top = (area1.top < area2.top) ? (area1.top) : (area2.top);
        int bottom = (area1.bottom > area2.bottom) ? (area1.bottom) : (area2.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Single pass in detection order: when rect i+1 neighbours rect i it is grown in place to
     * their union and carried forward, otherwise rect i is emitted as a copy; the last rect is
     * always appended. E.g. A,B close and C apart gives [A∪B, C]. Mutates the input and needs at
     * least one rect.
     */
    private ArrayList mergeRects(ArrayList rects){
        ArrayList blocks = new ArrayList();
        for (int i = 0; i < rects.size()-1; i++) {
            if(areNeighbours((Rect) rects.get(i + 1), (Rect) rects.get(i)))
                ((Rect) rects.get(i + 1)).set(unionRect((Rect) rects.get(i), (Rect) rects.get(i + 1)));
            else blocks.add(new Rect((Rect) rects.get(i)));
        }
        blocks.add((Rect) rects.get(rects.size() - 1));
        return blocks;
    }

    private void drawTextRegions(Canvas canvas, Paint paint){
        if(textRegions != null){
            if(textRegions.size() < 1) Log.e("TEST", "0 text regions size !");
            else for(Object r : textRegions) canvas.drawRect((Rect)r, paint);
        }
    }

    /**
     * rect1 is the later rect, rect2 the earlier. Vertically overlapping rects count only if they
     * also overlap horizontally; separated ones count when the vertical gap is under minGap,
     * whatever their horizontal position. For a 1500 px tall page minGap is 10 and minRegionHeight
     * 60, so two 100 px regions 8 px apart merge and 12 px apart do not.
     */
    private boolean areNeighbours(Rect rect1, Rect rect2) {
        float EPS = minGap;
        // regions lower than minRegionHeight are always merged with their neighbour
        if(rect1.height() < minRegionHeight || rect2.height() < minRegionHeight) return true;
        if(rect2.centerY() > rect1.centerY()){
            if((rect1.bottom - rect2.top) > 0){
                if(rect2.left < rect1.right && rect2.right > rect1.left) return true;
                else return false;
            }
            else if((rect2.top - rect1.bottom) < EPS) return true;
            else return false;

        }else{
            if((rect2.bottom - rect1.top) > 0){
                if(rect1.left < rect2.right && rect1.right > rect2.left) return true;
                else return false;
            }
            else if((rect1.top - rect2.bottom) < EPS) return true;
            else return false;

        }

    }

    /**
     * Blocks, so it must run off the UI thread. ONE_PAGE skips reporting; MANY_PAGES updates the
     * gallery bar only while shown, ONE_PAGE_FROM_MM calls the listener. With no workers it
     * returns after the first 100 ms sleep.
     */
    public void monitorProgress(){
        boolean allOCRthreadIsFinish;
        while(true) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(ocrMode == ScanMode.MANY_PAGES || ocrMode == ScanMode.ONE_PAGE_FROM_MM) {
                calculateProgress();
                if (ocrMode == ScanMode.MANY_PAGES && GalleryView.pdfProgressBar != null && GalleryView.pdfProgressBar.isShown()) {
                    GalleryView.pdfProgressBar.setProgress(progress);
                }
                if (ocrMode == ScanMode.ONE_PAGE_FROM_MM && progressListener != null) {
                    progressListener.onProgress(progress);
                }
            }

            allOCRthreadIsFinish = true;
            for(Object core : ocrThreads){
                if(!((OcrWorker)core).finished){ allOCRthreadIsFinish = false; break; }
            }
            if(allOCRthreadIsFinish){
                Log.e("TEST", "allOCRthreadIsFinish");
                return;
            }
        }
    }

    public void drawOcrRegions(int vw, int vh, int bw, int bh, Vec2 shift, Canvas canvas, Paint paint, Paint ncPaint){
        if(ocrThreads.size() >=0){
            for (int i = 0; i < ocrThreads.size(); i++) {
                // The same lock startOcr takes when copying a region; each worker offsets its
                // blocks by its own region i.
                synchronized (regionRects) {
                    ((OcrWorker) ocrThreads.get(i)).drawOcrBlocks((Rect) regionRects.get(i), vw, vh, bw, bh, shift, canvas, paint);
                }
            }
            try {
                drawTextRegions(canvas, ncPaint);
            }catch (Exception e){
                Log.e("TEST", "draw text regions error");
            }
        }
    }

    /**
     * Works in place, so a second call scales again. With imageWidth 2000, vw 1000 and shift.x 20,
     * left 400 becomes 220; compound assignment truncates fractions to int.
     */
    public void scaleRegions(int vw, int vh, Vec2 shift){
        float scale_vw = (float)vw/(float)imageWidth, scale_vh = (float)vh/(float)imageHeight;
        for(Object r : textRegions){
            ((Rect) r).left *= scale_vw;
            ((Rect) r).right *= scale_vw;
            ((Rect) r).top *= scale_vh;
            ((Rect) r).bottom *= scale_vh;

            ((Rect) r).left += shift.x;
            ((Rect) r).right += shift.x;
            ((Rect) r).top  += shift.y;
            ((Rect) r).bottom += shift.y;
        }
    }

    public void detectRegions(Bitmap bitmap){
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        minGap = imageHeight/150f;
        minRegionHeight = imageHeight/25f;

        TessBaseAPI tempApi = new TessBaseAPI();
        tempApi.init(GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + "/tessdata/tesseract-ocr/", MainScreen.ocrLanguageCode);
        tempApi.setPageSegMode(2);
        tempApi.setImage(bitmap);

        ArrayList blocks = tempApi.getRegions().getBoxRects();

        if(blocks != null) {
            if (blocks.size() > 0) {
                blocks = mergeRects(blocks);
                // A single merged block is widened to the whole page, and startOcr then passes the
                // full bitmap uncropped.
                if (blocks.size() == 1) ((Rect) blocks.get(0)).set(0, 0, imageWidth, imageHeight);
                for (Object r : blocks) {
                    // Separate copies, so scaleRegions can rescale textRegions without moving the
                    // crop rectangles.
                    regionRects.add(new Rect((Rect) r));
                    textRegions.add(new Rect((Rect) r));
                    ocrThreads.add(new OcrWorker());
                }
                stopped = false;
            }
        }

        tempApi.end();
        tempApi.clear();
    }

    public void setProgressListener(ProgressListener listener){
        this.progressListener = listener;
    }

    public void stopOcr(){
        // Set before cancelling so a concurrent startOcr stops launching workers.
        stopped = true;
        for(Object ocr : ocrThreads)
            ((OcrWorker)ocr).cancel();
    }

    public void startOcr(Bitmap bitmap){
        Log.e("TEST", "Start ocr process !");
        String tessdata = GalleryView.sdCardRoot + "/" + GalleryView.hiddenFolderName + "/tessdata/tesseract-ocr/";
        String lang = new String(MainScreen.ocrLanguageCode);
        // Each OcrWorker, as an AsyncTask, can be executed only once, so a second startOcr over
        // the same workers throws.
        for(int i = 0; i < regionRects.size() && !stopped; i++) {
            Rect r;
            synchronized (regionRects) {
                r = new Rect((Rect) regionRects.get(i));
            }
            if(!stopped) ((OcrWorker) ocrThreads.get(i)).init((regionRects.size() == 1) ? bitmap : Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height()), tessdata, lang);
            Log.e("TEST", "Init " + String.valueOf(i) + " ocr thread");
            // THREAD_POOL_EXECUTOR lets the regions run in parallel instead of serially on the
            // default executor.
            if(!stopped) ((OcrWorker) ocrThreads.get(i)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        Log.e("TEST", "Run all ocr process !");
    }

    public void finishOcr(){
        // Text stays readable afterwards, since each worker keeps resultText in its own field.
        for(Object ocr : ocrThreads) ((OcrWorker) ocr).release();
        Log.e("TEST", "Finish ocr process");
    }

    public void collectText()
    {
        for(Object coreBuf : ocrThreads)
        {
            OcrWorker core = (OcrWorker)coreBuf;
            // Null results from cancelled or unfinished workers are skipped.
            if(core.getText() != null) recognizedText += (core.getText());
        }
    }

    public String getText()
    {
        // Same join as collectText but local, leaving recognizedText untouched.
        String re = "";
        for(Object coreBuf : ocrThreads)
        {
            OcrWorker core = (OcrWorker)coreBuf;
            if(core.getText() != null) re += core.getText();
        }
        return re;
    }

    /**
     * Area-weighted mean: 100x100 at 50 and 300x100 at 10 give (500000+300000)/40000 = 20. Zero
     * total area throws, is caught, and leaves progress unchanged.
     */
    public void calculateProgress(){
        long commonArrea = 0;
        long totalProc = 0;
        try{
            if(ocrThreads.size() >=1) {
                for (int i = 0; i < regionRects.size(); i++) {
                    Rect r = (Rect) regionRects.get(i);
                    commonArrea += r.width() * r.height();
                    int proc = ((OcrWorker)ocrThreads.get(i)).getProgress();
                    proc *= r.width();
                    proc *= r.height();
                    totalProc += proc;
                }
                progress = (int)(totalProc/commonArrea);
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("TEST", "Error in calculateCommonProgress");
        }
    }

    /**
     * Highest single worker progress; 0 with no workers or on error.
     */
    public int getMaxProgress(){
        int maxProc = 0;
        try{
            if(ocrThreads.size() >=1) {
                for (int i = 0; i < ocrThreads.size(); i++) {
                    int proc =  ((OcrWorker)ocrThreads.get(i)).getProgress();
                    if(maxProc < proc) maxProc = proc;
                }
            }
        }catch(Exception e){
            Log.e("TEST", "Error in calculate max process in getMaxProgress()");
            maxProc = 0;
        }
        return maxProc;
    }
}
