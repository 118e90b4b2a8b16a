/*
 * Applies the color picked in the AmbilWarna dialog to a FreehandDrawer's paint and redraws
 * PhotoEditorView.instance. Cancel leaves the color unchanged.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorView;

import yuku.ambilwarna.AmbilWarnaDialog;

class BrushColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener
{
    final FreehandDrawer brush;

    BrushColorListener(FreehandDrawer brush) {
        this.brush = brush;
    }

    @Override public void onOk(AmbilWarnaDialog dialog, int color){
        brush.paint.setColor(color);
        PhotoEditorView.instance.invalidate();
    }

    @Override public void onCancel(AmbilWarnaDialog dialog){ }
}
