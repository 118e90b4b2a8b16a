/*
 * Applies the dialog's chosen color to the EditTextImage's textPaint, which draws the typed text,
 * then redraws EditModeView.view. Cancel does nothing.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import com.alreno.photoscannerpdftrial.EditModeView;

import yuku.ambilwarna.AmbilWarnaDialog;

class TextColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener
{
    final EditTextImage editText;

    TextColorListener(EditTextImage editText) {
        this.editText = editText;
    }

    @Override public void onOk(AmbilWarnaDialog dialog, int color){
        editText.textPaint.setColor(color);
        EditModeView.view.invalidate();
    }

    @Override public void onCancel(AmbilWarnaDialog dialog){ }
}
