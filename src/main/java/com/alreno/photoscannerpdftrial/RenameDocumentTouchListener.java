/*
 * Touch handler for the rename entry of the general menu. When not editing, a press sets
 * MainScreen.exitArmed and a release sets galleryView.savedState and opens the rename dialog with
 * the document title string. While editing, only the highlight changes. Every release restores the
 * transparent gray background.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.photomyne.albumscanner.R;

class RenameDocumentTouchListener implements View.OnTouchListener {
    final GalleryView galleryView;

    RenameDocumentTouchListener(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!EditModeView.editing) {
                    MainScreen.exitArmed = true;
                }
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;

            }
            case MotionEvent.ACTION_UP: {
                if (!EditModeView.editing) {
                    MainScreen.logFlurryEvent("Show rename dialog click from general menu");
                    // savedState is set before the dialog opens, so it is already true while the
                    // rename dialog is showing.
                    galleryView.savedState = true;
                    galleryView.showRenameDialogWithTitle(R.string.messageRenameDocumentTitle);
                }
                view.setBackgroundColor(galleryView.getResources().getColor(R.color.grayTopOfDocsTransparent));
                break;
            }
            default:
                return false;

        }
        return true;
    }
}
