package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

// вспомогательный класс обратной связи при нажатии кнопок
class ActionButtonTouchListener implements View.OnTouchListener{
    final SignatureEditor controller;
    ActionButtonTouchListener(SignatureEditor controller) {this.controller = controller;}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean processed = false;
        switch (event.getAction()) {
            // Pressing only tints the button. The action runs on release, so sliding off before
            // lifting still changes only the colour.
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(PhotoEditorView.instance.getResources().getColor(R.color.pushBtn));
                processed = true;
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.BLACK);

                // Opens the signature's colour picker with the editor view's context. Unlike the
                // thinner button, no redraw is requested here.
                controller.signature.showColorPicker(PhotoEditorView.instance.getContext());

                processed=true;
                break;
        }

        return processed;
    }
}
