/*
 * Sends each item of the "open" popup to the matching ShareImageActivity action: import a PDF,
 * pick a JPG from the gallery, or browse for a JPG.
 */
package com.alreno.photoscannerpdftrial.ForShareView;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class OpenMenuClickListener implements PopupMenu.OnMenuItemClickListener{
    final ShareImageActivity activity;
    OpenMenuClickListener(ShareImageActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.openPDF:
                activity.openPdfImport();
                return true;
            case R.id.openJPGgallery:
                activity.openImagePicker();
                return true;
            case R.id.openJPGbrowse:
                activity.openJpgBrowser();
                return true;

        }
        // Unknown ids return false so the popup does not treat them as consumed.
        return false;
    }
}
