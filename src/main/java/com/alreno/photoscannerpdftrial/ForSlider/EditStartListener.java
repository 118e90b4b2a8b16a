/*
 * Runs when the wait for the current page's high-quality bitmap ends. It sets
 * PhotoEditorActivity's static path to the current page and its mode to PAGER, then starts the
 * editor for a result. The completion reason is not checked, so the editor opens after a timeout
 * too.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.content.Intent;

import com.alreno.photoscannerpdftrial.Utils.CompletionType;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.PhotoEditor.EditorMode;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.ScanPage;

class EditStartListener implements PagerListener {
    final PagerMenuItemListener menuListener;

    EditStartListener(PagerMenuItemListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onPageChanged(PagerView pageView, CompletionType reason) {
        // The path and mode reach the editor through static fields, not intent extras, so they are
        // set before the intent is sent.
        PhotoEditorActivity.currentPath = ((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getPath();
        PhotoEditorActivity.sharedState = EditorMode.PAGER;

        Intent i = new Intent(menuListener.activity, PhotoEditorActivity.class);
        menuListener.activity.startActivityForResult(i, 1);
    }
}
