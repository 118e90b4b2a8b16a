/*
 * Redraws the owner when a message with code 0 arrives, on the thread whose Looper the handler was
 * created on. Other codes are ignored.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.os.Handler;
import android.os.Message;

class InvalidateHandler extends Handler {
    final Dimensions owner;
    InvalidateHandler(Dimensions owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 0:
                owner.invalidate();
                break;
        }
    }

}
