/*
 * Listens for check changes on the paint switch that PaintEditorTool registers; the tool itself
 * reads isChecked while handling touches.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.widget.CompoundButton;

class PaintSwitchListener2 implements CompoundButton.OnCheckedChangeListener{
    private final PaintEditorTool owner;
    PaintSwitchListener2(PaintEditorTool owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    }
}
