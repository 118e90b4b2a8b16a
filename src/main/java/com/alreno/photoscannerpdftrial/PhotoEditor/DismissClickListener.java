/*
 * Dialog click listener that finishes the photo editor activity, whichever button it is attached
 * to.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final PhotoEditorActivity pea;

    DismissClickListener(PhotoEditorActivity a){
        pea = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pea.finishActivity();
    }
}
