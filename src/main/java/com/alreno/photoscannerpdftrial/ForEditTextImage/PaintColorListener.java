/*
 * Sets the color chosen in the AmbilWarna dialog on the EditTextImage's paint and redraws
 * EditModeView.view. Cancel changes nothing.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import com.alreno.photoscannerpdftrial.EditModeView;

import yuku.ambilwarna.AmbilWarnaDialog;

class PaintColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener
{
    final EditTextImage editText;

    PaintColorListener(EditTextImage editText) {
        this.editText = editText;
    }

    @Override public void onOk(AmbilWarnaDialog dialog, int color){
        editText.paint.setColor(color);
        EditModeView.view.invalidate();
    }

    @Override public void onCancel(AmbilWarnaDialog dialog){ }
}
