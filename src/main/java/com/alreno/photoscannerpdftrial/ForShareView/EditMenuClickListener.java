/*
 * Handles the edit popup on the share screen. "Edit" saves the current bitmap to the share path,
 * passes that path and the SHARE_VIEW mode to PhotoEditorActivity through its static fields, then
 * starts the editor for a result. "OCR" opens the OCR submenu anchored on the same button.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.PhotoEditor.EditorMode;
import com.alreno.photoscannerpdftrial.PhotoEditor.PhotoEditorActivity;
import com.alreno.photoscannerpdftrial.Utils.CameraImageUtils;
import com.photomyne.albumscanner.R;

class EditMenuClickListener implements PopupMenu.OnMenuItemClickListener{
    final ShareImageActivity activity;
    private final View anchorView;
    EditMenuClickListener(ShareImageActivity activity, View editOptionsButton){
        this.activity = activity;
        this.anchorView = editOptionsButton;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.edit_opt_share_view:

                // The static fields are set before startActivityForResult so the editor already
                // has its path and mode when it starts; request code 1 comes back to the
                // activity's onActivityResult.
                CameraImageUtils.saveBitmapInBackground(Dimensions.mainBitmap, ShareImageActivity.shareImagePath);
                PhotoEditorActivity.currentPath = ShareImageActivity.shareImagePath;
                PhotoEditorActivity.sharedState = EditorMode.SHARE_VIEW;

                activity.startActivityForResult(new Intent(activity, PhotoEditorActivity.class), 1);

                return true;
            case R.id.ocr_opt_share_view:
                activity.showOcrMenu(anchorView);
                return true;
        }
        // Ids not listed here return false, so the popup treats them as not handled.
        return false;
    }
}
