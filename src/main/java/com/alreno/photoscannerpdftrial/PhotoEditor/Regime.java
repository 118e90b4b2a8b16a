/*
 * Pairs a named editor tool with its handler and forwards drawing, touch, key and lifecycle calls
 * to it. start installs the tool as the view's active draw-and-touch regime and requests a redraw.
 * activate runs the handler's apply step, which reports through the listener given by
 * setResultListener.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Regime {
    public static Context context;
    public String name;
    public RegimeHandler handler;

    public Regime(String regime_name, RegimeHandler regime_handler){
        name = regime_name;
        handler = regime_handler;
    }

    public void activate(){ handler.activate(); }
    public void draw(Canvas canvas){ handler.draw(canvas); }

    public void start(PhotoEditorView view){
        // Logs each tool start at error level under the tag TEST.
        Log.e("TEST", "startThisRegime : " + this.name);
        view.setDrawableAndTouchRegime(this);
        view.invalidate();
    }
    public void setResultListener(ApplyListener listener){ handler.setResultListener(listener); }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        return handler.onKeyDown(keyCode, event);
    }

    public boolean onTouchEvent(MotionEvent event){
        return handler.onTouchEvent(event);
    }

    public void deactivate(){ handler.deactivate(); }
    public void reset(){ handler.reset(); }
}
