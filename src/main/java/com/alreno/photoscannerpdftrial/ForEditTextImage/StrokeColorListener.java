/*
 * Passes the color chosen in the AmbilWarna dialog to the EditTextImage's FreehandDrawer through
 * setColor and redraws EditModeView.view. Cancel changes nothing.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

import com.alreno.photoscannerpdftrial.EditModeView;

import yuku.ambilwarna.AmbilWarnaDialog;

class StrokeColorListener implements AmbilWarnaDialog.OnAmbilWarnaListener
{
    final EditTextImage editText;

    StrokeColorListener(EditTextImage editText) {
        this.editText = editText;
    }

    @Override public void onOk(AmbilWarnaDialog dialog, int color){
        editText.drawer.setColor(color);
        EditModeView.view.invalidate();
    }

    @Override public void onCancel(AmbilWarnaDialog dialog){ }
}
