/*
 * Behavior behind a Regime: lifecycle, drawing, touch and key input, and the listener notified
 * when apply finishes.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

public interface RegimeHandler {
    void activate();
    void deactivate();
    void reset();
    void draw(Canvas canvas);
    void setResultListener(ApplyListener listener);
    boolean onTouchEvent(MotionEvent event);
    boolean onKeyDown(int keyCode, KeyEvent event);
}
