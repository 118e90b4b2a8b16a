/*
 * Applies drawn edits to the page behind a save progress dialog. When hasDrawnEdits is set, the
 * background step calls applyChanges with 5 and rescales mainBitmap by downscaleFactor. The UI
 * step rebuilds the bitmaps only in that case, then always resets the filter buttons, sets
 * changesApplied, redraws and dismisses the dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

class SaveEditsTask extends AsyncTask<Void, Void, Void> {


    final EditModeView view;

    SaveEditsTask(EditModeView view)
    {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        EditModeView.progressDialog.setMessage(view.getContext().getString(R.string.iconSave));
        EditModeView.progressDialog.show();

    }

    @Override
    protected Void doInBackground(Void... params) {
        if (view.hasDrawnEdits)
        {
            view.applyChanges(5);

            Dimensions.mainBitmap = Dimensions.scaleBitmap(Dimensions.mainBitmap, MainScreen.downscaleFactor);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        onEditsApplied(result);

    }

    void onEditsApplied(Void result) {

        if (view.hasDrawnEdits)
            view.rebuildBitmaps();

        view.resetFilterButtons();

        EditModeView.changesApplied = true;
        EditModeView.editView.invalidate();
        EditModeView.progressDialog.dismiss();

    }
}
