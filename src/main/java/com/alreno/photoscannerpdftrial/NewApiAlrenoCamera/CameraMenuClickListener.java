/*
 * Shows the camera-switch popup anchored on the clicked view and hands item selections to
 * CameraMenuItemListener.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.view.View;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class CameraMenuClickListener implements View.OnClickListener {
    final NewApiAlrenoCameraActivity activity;
    CameraMenuClickListener(NewApiAlrenoCameraActivity activity) { this.activity = activity; }

    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.inflate(R.menu.popupchangecameramenu);
        // Icons are forced visible first, and the loop then makes every item visible and clears
        // all icons except the one on the item at index 2.
        NewApiAlrenoCameraActivity.forceShowPopupIcons(popup);
        for (int i = 0; i < popup.getMenu().size(); i++) {
            popup.getMenu().getItem(i).setVisible(true);
            if (i != 2)
                popup.getMenu().getItem(i).setIcon(null);
        }
        // The item listener gets this click listener so it can reach the activity through it.
        popup.setOnMenuItemClickListener(new CameraMenuItemListener(this));
        popup.show();
    }
}
