/*
 * Handles touches on a menu entry. A press highlights it. A release closes the menu dialog, logs
 * the click and sets BaseBrowserActivity.a_3 to SAVE_PDF_DOCUMENT. It then saves the document
 * under its name into GalleryView.pdfSavePath. Unlike the toolbar buttons, it does not check edit
 * mode.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.tasks.DocumentNameGenerator;

import org.vudroid.core.BaseBrowserActivity;

/**
 * "Save in the settings path": saves the document as a PDF into pdfSavePath and closes the dialog.
 */
class SaveInSettingsTouchListener implements View.OnTouchListener {
    final GalleryView gallery;
    final AlertDialog dialog;

    SaveInSettingsTouchListener(GalleryView gallery, AlertDialog dialog) {
        this.gallery = gallery;
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(Color.TRANSPARENT);
                // The menu is dismissed before the save starts.
                dialog.dismiss();
                MainScreen.logFlurryEvent("Save PDF in settings path click from general menu");
                BaseBrowserActivity.a_3 = org.vudroid.core.v.SAVE_PDF_DOCUMENT;
                // The saver is created on first use and kept in the gallery field, so later saves
                // reuse it.
                if (gallery.fileSaver == null)
                    gallery.fileSaver = new DocumentNameGenerator();
                gallery.fileSaver.saveDocument(GalleryView.pdfSavePath, GalleryView.documentName);
                return true;
        }
        return false;
    }
}
