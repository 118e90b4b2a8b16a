/*
 * Holds the PaintTool for the paint switch's check-change callback; PaintTool reads the switch
 * state itself through isChecked.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.widget.CompoundButton;

class PaintSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final PaintTool tool;
    PaintSwitchListener(PaintTool tool) {
        this.tool = tool;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

    }
}
