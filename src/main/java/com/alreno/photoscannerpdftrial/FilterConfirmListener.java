/*
 * Confirm button of a filter dialog that reloads the page image from file. It marks a bitmap load
 * in progress, shows the loading progress dialog, resets the edit controls and filter flags, sets
 * FilterView.isProcessing and starts LoadBitmapTask2.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;

import com.photomyne.albumscanner.R;

class FilterConfirmListener implements DialogInterface.OnClickListener {
    final FilterView filterView;

    FilterConfirmListener(FilterView filterView) {
        this.filterView = filterView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // set flag to start loading bitmap
            EditModeView.loadingBitmap = true;
            EditModeView.progressDialog.setMessage(filterView.getContext().getString(R.string.progressDialogLoading));
            EditModeView.progressDialog.show();
            EditModeView.resetEditControls();
            FilterView.clearFilterFlags();
            FilterView.isProcessing=true;
            // The argument 1 is returned by the task to finishLoading, where it causes the
            // progress dialog shown above to be dismissed.
            new LoadBitmapTask2(filterView).execute(new Integer[]{1});
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
    }
}
