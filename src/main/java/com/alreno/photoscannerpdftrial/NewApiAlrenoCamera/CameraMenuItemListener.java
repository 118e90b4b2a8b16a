/*
 * Handles picks from the camera-switch popup: open the camera settings dialog, switch to the older
 * camera activity, or tell the user this camera is already in use.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

class CameraMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final CameraMenuClickListener listener;
    CameraMenuItemListener(CameraMenuClickListener l)   { listener = l; }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The three known ids return true, so the click counts as consumed; any other id returns
        // false.
        switch (item.getItemId()) {
            case R.id.standart_camera:
                listener.activity.showCameraSettingsDialog(listener.activity);
                return true;
            case R.id.alreno_camera_old_api:
                // The static flag is cleared first, so MainScreen records the older camera as the
                // current choice.
                MainScreen.useNewApiCamera = false;
                // The older camera is started from GalleryView's host activity with request code
                // 15, so its result goes to that host and not to this activity, which finishes
                // right after.
                GalleryView.hostActivity.startActivityForResult(new Intent(listener.activity, CameraAlrenoActivity.class), 15);
                listener.activity.finish();
                return true;
            case R.id.alreno_camera_new_api:
                // Choosing the camera already shown only shows a short toast and leaves the screen
                // as is.
                SingleToast.show(listener.activity, listener.activity.getResources().getText(R.string.messageAlreadyUsing), Toast.LENGTH_SHORT);
                return true;
            default:
                return false;
        }
    }
}
