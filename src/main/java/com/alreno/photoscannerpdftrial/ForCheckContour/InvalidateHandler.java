/*
 * Lets the rotation thread request redraws: message 0 invalidates the owner's view on the thread
 * whose looper created this handler.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler extends Handler {
    final ContourRotator owner;

    InvalidateHandler(ContourRotator owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                owner.view.invalidate();
                break;
            default:
                break;
        }
    }
}
