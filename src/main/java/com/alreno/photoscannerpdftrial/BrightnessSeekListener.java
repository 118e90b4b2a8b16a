/*
 * Forwards a SeekBar's progress to MainScreen.dimensions.setBrightness while
 * BrightnessView.progressLocked is clear, marking BrightnessView.isAdjusting during the drag;
 * releasing the thumb clears both static flags, re-shows a hidden preview while the edit layout is
 * visible, and applies the color filter once.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;
import android.widget.SeekBar;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener{
	final BrightnessView brightnessView;

	BrightnessSeekListener(BrightnessView brightnessView) {
		this.brightnessView = brightnessView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBarParameter, int progress, boolean fromUser) {
			if(!BrightnessView.progressLocked){				
				BrightnessView.isAdjusting=true;
				MainScreen.dimensions.setBrightness(progress);
			}
		
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBarParameter) {
		BrightnessView.progressLocked=false;

	   }


	@Override
	public void onStopTrackingTouch(SeekBar seekBarParameter) {
		BrightnessView.progressLocked=false;
		BrightnessView.isAdjusting=false;
		// Visibility 4 is View.INVISIBLE, so a preview set to GONE stays hidden.
		if((EditModeView.editLayout.getVisibility()==View.VISIBLE)&&(Dimensions.previewImage.getVisibility()==4)){
			Dimensions.previewImage.setVisibility(View.VISIBLE);
		}
        MainScreen.dimensions.applyColorFilter();
		return;
}
}
