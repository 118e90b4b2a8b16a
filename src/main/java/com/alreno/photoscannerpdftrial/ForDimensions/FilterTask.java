package com.alreno.photoscannerpdftrial.ForDimensions;

import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.ImageFilterMode;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

/**
 * Applies the filter chosen in MainScreen.autoFilterMode to the {@link Dimensions} image in the
 * background, behind the progress dialog, with the same filter methods the filter panel uses.
 * The result is in editedBitmap; the preview and the view are refreshed afterwards.
 */
class FilterTask extends AsyncTask<Void, Void, Void> {
    final Dimensions owner;
    private ImageFilterMode mode;
    FilterTask(Dimensions owner) {
        this.owner = owner;
    }

    protected Void applyFilter(Void... args)
    {
        switch (mode) {
            case GRAY:
                owner.applyConvertFilter();
                break;
            case BW:
                owner.applyBinarizeFilter();
                break;
            case BW_FOR_DOC:
                owner.applyAdaptiveFilter();
                break;
            case ENHANCED:
                owner.applySobelFilterStrong();
                break;
            default:
                break;
        }
        Dimensions.renderScript.finish();
        return null;
    }

    protected void onFilterApplied(Void completed){
        if (mode != ImageFilterMode.OFF && Dimensions.editedBitmap != null) {
            Dimensions.setPreviewImage(Dimensions.editedBitmap, MainScreen.previewScale);
        }
        EditModeView.progressDialog.dismiss();
        owner.invalidate();
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return applyFilter(params);
    }
    @Override
    protected void onPostExecute(Void completed)
    {
        onFilterApplied(completed);
    }
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        mode = MainScreen.autoFilterMode;
        EditModeView.progressDialog.setMessage(owner.getContext().getString(R.string.progressDialogLoading));
        EditModeView.progressDialog.show();
    }
}
