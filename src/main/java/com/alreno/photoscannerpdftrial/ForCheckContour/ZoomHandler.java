/*
 * Redraws the zoomer's view on the handler's own thread when the animation tasks send message 0;
 * other message codes are ignored.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.os.Handler;
import android.os.Message;

//handler that redraws the zoomer's view
class ZoomHandler extends Handler {

    final ImageZoomer owner;

    ZoomHandler(ImageZoomer foo){
        owner = foo;
    }

    @Override
    public void handleMessage(Message m) {
        switch (m.what) {
            case 0:
                owner.view.invalidate();
                break;
        }
    }
}
