/*
 * Seek-bar callback that turns every progress change into new brightness values on the shared
 * LightingTool.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.widget.SeekBar;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final LightingTool tool;
    BrightnessSeekListener(LightingTool tool) {
        this.tool = tool;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        tool.applyBrightness(i);
        // A redraw is needed because the change only shows when LightingTool.draw paints through
        // tool.paint.
        PhotoEditorView.instance.invalidate();
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
