/*
 * Returns the screen to the gallery. Before the background step it shows a loading dialog, resets
 * the editor and hides the edit views; afterwards it refreshes the page list and shows the empty
 * screen when there are no pages. The background step itself does no work.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;
import android.view.View;

import com.photomyne.albumscanner.R;

class GalleryRefreshTask extends AsyncTask<Void, Void, Void> {


    /**
     * Runs on the background thread through doInBackground and returns at once.
     */
    protected Void prepareGallery(Void... params) {

        return null;
    }

    protected void onRefreshComplete(Void result) {
        // The page list is refreshed only while the storage card is mounted.
        if (GalleryView.sdCardMounted) {
            GalleryView.pageAdapter.notifyDataSetChanged();
        }

        // With zero pages the empty screen is shown and pendingSave is set.
        if (GalleryView.helloScreenView.getVisibility() == View.INVISIBLE && GalleryView.pageCount == 0) {
            GalleryView.helloScreenView.setVisibility(View.VISIBLE);
            MainScreen.pendingSave = true;

        }
        // The dialog shown in onPreExecute is dismissed here in every case.
        MainScreen.progressDialog.dismiss();
    }

    protected void onPreExecute() {
        MainScreen.progressDialog.setMessage(MainScreen.currentActivity.getBaseContext().getString(R.string.progressDialogLoading));
        MainScreen.progressDialog.show();
        MainScreen.editModeView.reset();
        MainScreen.galleryView.setVisibility(View.VISIBLE);
        EditModeView.editPanel.setVisibility(View.INVISIBLE);
        MainScreen.editModeView.setVisibility(View.INVISIBLE);
        if (EditModeView.editTextView.getVisibility() == View.VISIBLE) {
            EditModeView.editTextView.setVisibility(View.INVISIBLE);
        }
        // These flags tell other code that editing is off and the gallery is shown.
        EditModeView.editEnabled = false;
        EditModeView.galleryShown = true;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return prepareGallery(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onRefreshComplete(result);
    }
}
