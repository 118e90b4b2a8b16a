/*
 * Shows the camera-switch popup menu when its view is clicked, and sets which items are visible
 * and which keep icons. Item clicks then go to a CameraMenuItemClickListener, which gets this
 * listener so it can reach the same activity.
 */
package com.alreno.photoscannerpdftrial.AlrenoCamera;

import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;
import com.photomyne.albumscanner.R;

class CameraMenuClickListener
        implements View.OnClickListener {
    /**
     * Implementation for popup menu listener.
     */

        final CameraAlrenoActivity activity;
        CameraMenuClickListener(CameraAlrenoActivity activity) {
                this.activity = activity;
        }
        @Override
        public void onClick(View view) {
            PopupMenu popup = new PopupMenu(activity, view);
            popup.inflate(R.menu.popupchangecameramenu);

            NewApiAlrenoCameraActivity.forceShowPopupIcons(popup);


            boolean lockSystemCameraOnPortrait;
            // new api check available
            {
                // The third item is offered only on API 21 or later, with the screen in portrait
                // at rotation 0 or 180. For example, API 23 in landscape gives false.
                boolean supportNewCameraApi = Build.VERSION.SDK_INT >= 21;
                boolean isPortrait = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                boolean onTopOrNormal = (rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180);
                lockSystemCameraOnPortrait = supportNewCameraApi && isPortrait && onTopOrNormal;
            }
            for ( int i=0; i < popup.getMenu().size(); ++i) {
                // Items are addressed by position, so reordering the menu resource changes which
                // item each rule hits.
                if (!lockSystemCameraOnPortrait && i == 2) {
                    popup.getMenu().getItem(i).setVisible(false);
                    continue;
                }
                popup.getMenu().getItem(i).setVisible(true);
                // Only the item at index 1 keeps its icon. Every other visible item has its icon
                // cleared.
                if (i != 1) {
                    popup.getMenu().getItem(i).setIcon(null);
                }
            }

            popup.setOnMenuItemClickListener(new CameraMenuItemClickListener(this));
            popup.show();
        }
}
