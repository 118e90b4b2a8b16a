/*
 * Colour-picker callback: OK sets the chosen colour on the paint of PaintTool's current stroke and
 * redraws, while cancel changes nothing.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import yuku.ambilwarna.AmbilWarnaDialog;

class PaintColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener {
    final PaintTool tool;
    PaintColorListener(PaintTool tool) {
        this.tool = tool;
    }

    @Override
    public void onCancel(AmbilWarnaDialog dialog) {

    }
    @Override
    public void onOk(AmbilWarnaDialog dialog, int color) {
        tool.currentStroke.paint.setColor(color);
        PhotoEditorView.instance.invalidate();
    }
}
