/*
 * Touch listener that shares the OCR text being edited. Pressing tints the view light blue;
 * lifting restores black, reads the current edit-field text and opens a system chooser for an
 * ACTION_SEND intent that carries the text as EXTRA_TEXT.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class ShareTextTouchListener implements View.OnTouchListener {
    final EditOCRTextActivity activity;

    ShareTextTouchListener(EditOCRTextActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            }
            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(Color.BLACK);
                final String recognizedText = activity.editText.getText().toString();

                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.setType("*/*");
                textIntent.putExtra(Intent.EXTRA_TEXT, recognizedText);

                MainScreen.sessionCount = 2;
                // The chooser is started from the static activity reference, while the text is
                // read from the stored activity field.
                EditOCRTextActivity.activity.startActivity(Intent.createChooser(textIntent,
                        EditOCRTextActivity.activity.getString(R.string.OCRSendText)));
                return true;
            }
            default:
                return false;
        }
    }
}
