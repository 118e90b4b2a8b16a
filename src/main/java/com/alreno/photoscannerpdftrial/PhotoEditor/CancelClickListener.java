/*
 * Dialog click listener for a cancel choice; its click handler takes no action.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
    final PhotoEditorActivity pea;

    CancelClickListener(PhotoEditorActivity a){
        pea = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
