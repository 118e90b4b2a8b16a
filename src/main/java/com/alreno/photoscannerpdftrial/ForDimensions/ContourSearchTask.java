/*
 * Runs the corner search on AsyncTask's worker thread. The shared progress dialog is set up and
 * shown in onPreExecute and closed in onPostExecute, both on the UI thread.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.photomyne.albumscanner.R;

/**
 * Background task that runs {@link Dimensions#autoDetectCorners()} while a
 * progress dialog is shown, then dismisses the dialog and redraws the view.
 *
 */
class ContourSearchTask extends AsyncTask<Void, Void, Void> {
    final Dimensions owner;
    ContourSearchTask(Dimensions owner) {
        this.owner = owner;
    }

    protected Void searchContour(Void... args)
    {
        owner.autoDetectCorners();
        return null;
    }
    protected void onContourFound(Void completed){
        EditModeView.progressDialog.dismiss();

        // The redraw waits until the search has finished, so the new corners are drawn.
        owner.invalidate();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return searchContour(params);
    }
    @Override
    protected void onPostExecute(Void completed)
    {
        onContourFound(completed);
    }
    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        EditModeView.progressDialog.setMessage(owner.getContext().getString(R.string.messageSearchContour));
        EditModeView.progressDialog.show();
    }
}
