/*
 * Highlights a view while it is pressed. On release it restores a black background and starts
 * FoldersActivity. Only down and up are consumed; every other action returns false.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class DocumentsFoldersTouchListener implements View.OnTouchListener {
    final DocumentsActivity activity;

    DocumentsFoldersTouchListener(DocumentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:{
                v.setBackgroundColor(Color.BLACK);
                // The intent and the start call use the static DocumentsActivity.activity as
                // context, not the activity field passed to the constructor.
                Intent intent = new Intent(DocumentsActivity.activity, FoldersActivity.class);
                DocumentsActivity.activity.startActivity(intent);
                break;
            }
            default:
                result = false;
        }

        return result;
    }
}
