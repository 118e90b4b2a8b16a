/*
 * Restores the requested screen orientation, resets edit mode and records the path of the current
 * page, then queues OpenPagerTask to open the pager. Once the background step returns, the
 * edit-mode buttons get their crop and edit icons and labels back. The pager task runs on the
 * thread pool, so the pager launch and the button reset do not wait on each other.
 */
package com.alreno.photoscannerpdftrial;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

public class ButtonsUpdateTask extends AsyncTask<Void, Void, Void> {
    final GalleryView gallery;

    public ButtonsUpdateTask(GalleryView view)
    {
        gallery=view;
    }

    protected Void runInBackground(Void... params) {
        // Orientation 1 maps to portrait and 0 to landscape; any other value leaves the requested
        // orientation unchanged.
        if(MainScreen.screenOrientation==1)
        {
            MainScreen.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if(MainScreen.screenOrientation==0)
        {
            MainScreen.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        EditModeView.resetEditMode();
        // Captured before OpenPagerTask is queued, so it reflects GalleryView.currentPage at this
        // moment.
        gallery.selectedPagePath=gallery.pageList.get(GalleryView.currentPage).getPath();
        // THREAD_POOL_EXECUTOR lets the pager task run in parallel instead of queuing behind other
        // tasks on AsyncTask's default serial executor.
        new OpenPagerTask(gallery).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return null;
    }

    /**
     * Runs on the UI thread through onPostExecute; each of the three buttons must contain
     * imageForButton and textForButton children.
     */
    protected void updateButtons(Void aVoid)
    {
        ((ImageView)EditModeView.cropButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.crop);
        ((ImageView)EditModeView.editButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.pdf);
        ((TextView)EditModeView.cropButton.findViewById(R.id.textForButton)).setText(R.string.iconCrop);
        ((TextView)EditModeView.editButton.findViewById(R.id.textForButton)).setText(R.string.iconEdit);
        ((TextView)EditModeView.cancelButton.findViewById(R.id.textForButton)).setText(R.string.Cancel);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        updateButtons(aVoid);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
