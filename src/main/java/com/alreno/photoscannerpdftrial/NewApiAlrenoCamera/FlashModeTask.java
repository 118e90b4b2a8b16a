/*
 * Resets the flash to off while the flash button is not invisible. It sets the static mode string
 * and the index, then maps the mode to a FLASH_MODE value on the shared preview request builder
 * and to a matching button icon.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.hardware.camera2.CaptureRequest;
import android.view.View;

import com.photomyne.albumscanner.R;

class FlashModeTask implements Runnable {
    final NewApiAlrenoCameraActivity activity;
    FlashModeTask(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    public void run() {
        // Nothing changes while the button is INVISIBLE; a VISIBLE or GONE button passes this
        // check.
        if (NewApiAlrenoCameraActivity.flashButton.getVisibility() != View.INVISIBLE) {
            NewApiAlrenoCameraActivity.flashMode = "off";
            activity.flashIndex = 0;

            try {
                // contentEquals compares the mode text. The single branch only changes the icon,
                // while the off and torch branches also write FLASH_MODE.
                if("single".contentEquals(NewApiAlrenoCameraActivity.flashMode)){
                    NewApiAlrenoCameraActivity.flashButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_auto));
                }else if("off".contentEquals(NewApiAlrenoCameraActivity.flashMode)){
                    // Only the builder is updated here and no request is submitted, so the new
                    // flash mode applies from the next request built from it.
                    NewApiAlrenoCameraActivity.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    NewApiAlrenoCameraActivity.flashButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_off));
                }else if("torch".contentEquals(NewApiAlrenoCameraActivity.flashMode)){
                    NewApiAlrenoCameraActivity.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    NewApiAlrenoCameraActivity.flashButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_flash_torch));
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, leaving the flash state as far as it
                // got.
                e.printStackTrace();
            }
        }
    }
}
