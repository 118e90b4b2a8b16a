/*
 * Handles the pager's main popup menu. OCR opens the OCR submenu. Edit waits for the visible
 * page's high-quality bitmap, then launches the editor through EditStartListener. Restore asks the
 * activity to confirm. Unknown items return false.
 */
package com.alreno.photoscannerpdftrial.ForSlider;

import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

class PagerMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final PagerActivity activity;
    private final View view;

    PagerMenuItemListener(PagerActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ocr_opt_pager_view: {
                activity.showOcrMenu(view);
                break;
            }
            case R.id.edit_opt_pager_view: {
                // The visible page is found by the pager's current item. The listener is attached
                // before the wait starts, because the task calls the page's stored listener when
                // it ends.
                PagerView pagerView = ((PagerView)PagerPageAdapter.sliderFragments.get(PagerActivity.pager.getCurrentItem()));
                pagerView.setOnFinishLoadHQbmpListener(new EditStartListener(this));
                new WaitForHqTask(pagerView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
            case R.id.restore_opt_pager_view:
                activity.confirmRestore();
                break;
            default:
                return false;
        }
        return true;
    }
}
