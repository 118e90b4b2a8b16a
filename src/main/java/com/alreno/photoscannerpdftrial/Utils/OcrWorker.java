/*
 * Runs OCR on one bitmap crop with its own Tesseract engine. init must come before executing the
 * task. onPreExecute starts recognition through getUTF8TextProgress, doInBackground polls the
 * engine's isFinishRecogn flag every 100 ms and copies its text into resultText, and onPostExecute
 * sets finished, which OcrRegionManager.monitorProgress waits on.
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

import java.util.concurrent.TimeUnit;

public class OcrWorker extends AsyncTask<Void, Void, Void>
{
    TessBaseAPI tessApi;
    /**
     * Set by onPostExecute, or by cancel when recognition never started.
     */
    boolean finished;
    String resultText;
    /**
     * True once onPreExecute has started recognition; chooses how cancel stops the worker.
     */
    volatile boolean progressActive;

    public void init(Bitmap bitmap, String tessdata, String lang)
    {
        tessApi = new TessBaseAPI();
        tessApi.init(tessdata, lang);
        tessApi.setImage(bitmap);
        progressActive = false;
    }

    /**
     * Maps each engine block into view space: y is mirrored against the region height, shifted by
     * the region's top-left, scaled by vw/bw and vh/bh, then offset by shift. E.g. region top 200,
     * height 500, block y 50..150 becomes 450..350, then 650..550, so top and bottom are swapped
     * back before drawing.
     */
    public void drawOcrBlocks(Rect area, int vw, int vh, int bw, int bh, Vec2 shift, Canvas canvas, Paint paint){
        if(tessApi != null && tessApi.ocrBlocks != null && tessApi.ocrBlocks.size() > 0){
            float scale_vh = (float)vh/(float)bh, scale_vw = (float)vw/(float)bw;
            Rect rect = new Rect();
            // Any exception stops drawing the remaining blocks without a log.
            try {
                for (int i = 0, len = tessApi.ocrBlocks.size(); i < len; i++) {
                    if(tessApi.ocrBlocks != null && tessApi.ocrBlocks.get(i) != null) {
                        rect.set((Rect)tessApi.ocrBlocks.get(i));
                        rect.top = area.height() - rect.top;
                        rect.bottom = area.height() - rect.bottom;
                        rect.left += area.left;
                        rect.right += area.left;
                        rect.top += area.top;
                        rect.bottom += area.top;
                        Rect r = new Rect();
                        r.set((int) (shift.x+rect.left*scale_vw), (int) (shift.y+rect.top*scale_vh), (int) (shift.x+rect.right*scale_vw), (int) (shift.y+rect.bottom*scale_vh));
                        if(r.top > r.bottom){
                            int buf = r.top;
                            r.top = r.bottom;
                            r.bottom = buf;
                        }
                        canvas.drawRect(r, paint);
                    }
                }
            }catch (Exception e){ }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        do {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } while(tessApi.isFinishRecogn == false);
        // Read only after the poll ends, so resultText stays null until recognition finishes.
        resultText = tessApi.text;

        return null;
    }

    public void release(){
        if(tessApi != null) tessApi.end();
    }

    @Override
    protected void onPreExecute() {
        finished = false;
        tessApi.getUTF8TextProgress();//init recognition
        progressActive = true;
    }

    protected void onRecognitionDone(Void result){
        Log.e("TEST", "Stop of OCR core !");
        this.finished = true;
    }

    @Override
    protected void onPostExecute(Void result) {
        onRecognitionDone(result);
    }

    public void cancel(){
        if(tessApi != null){
            // When running, the engine is asked to stop and finished is left to onPostExecute;
            // before start, marking finished directly keeps monitorProgress from waiting on a task
            // that never runs.
            if(progressActive) tessApi.StopGetUTF8TextProgressProcess();
            else finished = true;
        }else {
            Log.e("TEST", "Force Stop before init !");
            finished = true;
        }
    }

    public String getText(){
        return resultText;
    }

    public int getProgress(){
        int proc = 0;
        try {
            // Stays 0 before init, while tessApi is null.
            if(tessApi != null)  proc = tessApi.progress;
        }catch(Exception e){
            Log.e("TEST", "Error in calculate max process in getProgress()");
        }

        return proc;
    }
}
