/*
 * Restores the UI after filter work, running on the thread whose looper was current when it was
 * created. Code 5 means a filter finished: when the edit canvas is visible it is redrawn and the
 * preview reset from Dimensions.editedBitmap; on both paths clicks are re-enabled, the brightness
 * panel shown and the progress dialog dismissed. Code 6 means failure and does the same reset plus
 * a long centred toast. Other codes fall through the switch with no action.
 */
package com.alreno.photoscannerpdftrial;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;

class FilterHandler extends Handler {
    final FilterView filterView;

    FilterHandler(FilterView filterView) {
        super();
        this.filterView = filterView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 5:
                // Only the visible-canvas path redraws the canvas, refreshes the preview and
                // clears drawRequested; otherwise just the controls are restored.
                if ( EditModeView.editCanvas.getVisibility() == View.VISIBLE ) {
                    EditModeView.editCanvas.invalidate();
                    Dimensions.setPreviewImage(Dimensions.editedBitmap, MainScreen.previewScale);

                    if (!BrightnessView.visible) BrightnessView.show();

                    EditModeView.progressDialog.dismiss();
                    filterView.clickEnabled=true;

                    if(EditModeView.editCanvas.drawRequested) EditModeView.editCanvas.drawRequested=false;
                }
                else {
                    // edit canvas is not visible yet
                    filterView.clickEnabled=true;
                    if (!BrightnessView.visible) BrightnessView.show();
                    EditModeView.progressDialog.dismiss();
                }
                break;
            case 6:
                filterView.clickEnabled=true;
                EditModeView.progressDialog.dismiss();
                // filterView.tag holds the exception message that FilterRunnable stored before
                // sending 6.
                Toast toast = Toast.makeText(filterView.getContext(),  filterView.tag, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                if (!BrightnessView.visible ) BrightnessView.show();
                break;
        }
    }
}
