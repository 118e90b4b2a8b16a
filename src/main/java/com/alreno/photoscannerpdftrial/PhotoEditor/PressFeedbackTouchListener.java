package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

// вспомогательный класс обратной связи при нажатии кнопок
class PressFeedbackTouchListener implements View.OnTouchListener{
    /**
     * Only down and up are consumed. Every other action returns false, so moves and cancels are
     * left to the caller.
     */
    final SignatureEditor controller;
    PressFeedbackTouchListener(SignatureEditor controller) {this.controller = controller;}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean processed = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                processed = true;
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);

                // Releasing the button makes the signature stroke thinner. The editor view is then
                // redrawn so the new width shows at once.
                controller.signature.decreaseStrokeWidth();

                PhotoEditorView.instance.invalidate();
                processed=true;
                break;
        }

        return processed;
    }
}
