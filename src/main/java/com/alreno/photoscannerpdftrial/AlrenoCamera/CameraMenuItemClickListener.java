/*
 * Handles picks from the camera-switch popup and reaches the camera activity through the
 * CameraMenuClickListener that created it. The standard-camera item opens a dialog. The old-API
 * item only shows a toast saying it is already in use. The new-API item switches cameras. Any
 * other id returns false, so the event is not consumed.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.alreno.photoscannerpdftrial.Utils.SingleToast;
import com.photomyne.albumscanner.R;

class CameraMenuItemClickListener
        implements PopupMenu.OnMenuItemClickListener {
    /**
     * Implementation for popup menu listener.
     */

        final CameraMenuClickListener menuListener;
        CameraMenuItemClickListener(CameraMenuClickListener invokedClass) {
                this.menuListener = invokedClass;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.standart_camera: {
                    menuListener.activity.showDefaultCameraDialog(menuListener.activity);
                    return true;
                }
                case R.id.alreno_camera_old_api: {
                    SingleToast.show(menuListener.activity, menuListener.activity.getResources().getText(R.string.messageAlreadyUsing), Toast.LENGTH_SHORT);
                    return true;
                }
                case R.id.alreno_camera_new_api: {
                    // Sets the shared flag before launching. The new-API camera is started from
                    // the gallery's host activity with request code 15, so its result goes back
                    // there rather than to this activity, which is finished right after.
                    MainScreen.useNewApiCamera = true;
                    Intent mIntent = new Intent(menuListener.activity, NewApiAlrenoCameraActivity.class);
                    GalleryView.hostActivity.startActivityForResult(mIntent, 15);
                    menuListener.activity.finish();
                    return true;
                }
                default:
                    return false;
            }
        }

}
