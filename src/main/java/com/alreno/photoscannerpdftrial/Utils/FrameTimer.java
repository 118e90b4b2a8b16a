/*
 * Averages the wall-clock time between markStart and markEnd over 40 samples and logs that mean
 * under the given tag.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.util.Log;

public class FrameTimer {
    long startTime;
    int windowSize = 40;
    int remainingSamples = windowSize;
    double totalTime = 0;
    String tag;
    public FrameTimer(String tag){
        this.tag = tag;
    }
    public void markStart(){
        startTime = System.currentTimeMillis();
    }
    public void markEnd(){
        if(remainingSamples > 0){
            totalTime += System.currentTimeMillis() - startTime;
            remainingSamples --;
        } else {
            Log.e(tag, String.valueOf(totalTime/windowSize));
            totalTime = 0;
            remainingSamples = windowSize;
        }
    }
}
