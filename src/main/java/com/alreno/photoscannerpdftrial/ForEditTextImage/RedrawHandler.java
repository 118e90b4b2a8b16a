/*
 * Runs on the Looper of the thread that creates it and turns message 0 into an invalidate of
 * EditModeView.view, so the zoom runnables can request redraws. Other message codes are ignored.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import android.os.Handler;
import android.os.Message;

import com.alreno.photoscannerpdftrial.EditModeView;

// handler to refresh the screen after changes

class RedrawHandler extends Handler {

    final EditTextImage editText;
    RedrawHandler(EditTextImage editText) {
        this.editText = editText;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0: EditModeView.view.invalidate(); break;
            default: break;
        }
    }
}
