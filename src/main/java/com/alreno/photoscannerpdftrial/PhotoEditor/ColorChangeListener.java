/*
 * Applies the color picked in the AmbilWarna dialog to the sign text's paint and redraws the
 * editor view; cancelling leaves the color as it was.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import yuku.ambilwarna.AmbilWarnaDialog;

class ColorChangeListener implements AmbilWarnaDialog.OnAmbilWarnaListener{

    final TextSignEditor te;

    ColorChangeListener(TextSignEditor te){
        this.te = te;
    }

    @Override
    public void onCancel(AmbilWarnaDialog ambilWarnaDialog) {
    }

    @Override
    public void onOk(AmbilWarnaDialog ambilWarnaDialog, int color) {
        te.textPaint.setColor(color);
        PhotoEditorView.instance.invalidate();
    }
}
