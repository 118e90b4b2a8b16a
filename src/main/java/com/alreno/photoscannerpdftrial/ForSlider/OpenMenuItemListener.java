/*
 * Handles the open popup menu. Each of the three items finishes the pager activity, then starts an
 * action on the main screen's gallery view: a PDF import, an image pick through PickImageTask, or
 * a browser. Unknown items return false.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.PickImageTask;
import com.photomyne.albumscanner.R;

class OpenMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final PagerActivity activity;

    OpenMenuItemListener(PagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.openPDF:{
                // finish() only schedules closing, so the gallery call after it still runs in this
                // handler.
                activity.finish();
                MainScreen.galleryView.openPdfImport();
                break;
            }
            case R.id.openJPGgallery:{
                activity.finish();
                new PickImageTask(MainScreen.galleryView).execute();
                break;
            }
            case R.id.openJPGbrowse: {
                activity.finish();
                MainScreen.galleryView.openPdfBrowser();
                break;
            }
            default: return false;
        }
        return true;
    }
}
