package com.alreno.photoscannerpdftrial.ForDimensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.BrightnessView;
import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

/**
 * Background task responsible for loading a Bitmap from disk.
 *
 * <p>The task loads the bitmap using the shared bitmap options
 * ({@code EditModeView.bitmapOptions}) and assigns the result to
 * {@link Dimensions#mainBitmap}.</p>
 *
 * <p>After completion, the view is redrawn and the editing state is reset.</p>
 *
 */
class LoadBitmapTask extends AsyncTask<Void, Void, Void> {
    final Dimensions owner;
    LoadBitmapTask(Dimensions owner) {
        this.owner = owner;
    }

    protected Void loadBitmap(Void... args)
    {
        try {
            // Changes the shared options object. Every later decode through
            // EditModeView.bitmapOptions sees full-size ARGB_8888.
            EditModeView.bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            EditModeView.bitmapOptions.inSampleSize = 1;

            // Visibility is read on the background thread. When hidden, mainBitmap keeps its old
            // value.
            if (EditModeView.editLayout.getVisibility() == View.VISIBLE) {
                // BitmapFactory.decodeFile returns null for an unreadable file, and that null
                // replaces mainBitmap.
                Dimensions.mainBitmap = BitmapFactory.decodeFile(owner.currentImagePath, EditModeView.bitmapOptions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs on the UI thread. The dialog shown in onPreExecute always closes; state is reset only
     * while the edit layout is still visible.
     */
    protected void onBitmapLoaded(Void completed){
        EditModeView.progressDialog.dismiss();
        if(EditModeView.editLayout.getVisibility()== View.VISIBLE) {
            try {
                // Preview failures are only logged, so the flags below are reset anyway.
                Dimensions.setPreviewImage(Dimensions.mainBitmap, MainScreen.previewScale);
            } catch (Exception e) {
                e.printStackTrace();
            }
            owner.isBitmapDirty = false;
            owner.hasPendingEdit = false;
            owner.hasPendingCrop = false;
            Dimensions.isEditMode = false;
            Dimensions.isPreviewReady = true;
            owner.pendingBitmapPath = null;
            owner.invalidate();
        }
    }
    @Override
    protected Void doInBackground(Void... params)
    {
        return loadBitmap(params);
    }
    @Override
    protected void onPostExecute(Void completed)
    {
        onBitmapLoaded(completed);
    }
    @Override
    protected void onPreExecute(){
        super.onPreExecute();

        // Runs on the UI thread, so the dialog is visible before doInBackground starts.
        EditModeView.progressDialog.setMessage(owner.getContext().getString(R.string.progressDialogLoading));
        EditModeView.progressDialog.show();

        if(EditModeView.editLayout.getVisibility() == View.VISIBLE) {
            if(Dimensions.previewImage.getVisibility() == View.INVISIBLE){
                Dimensions.previewImage.setVisibility(View.VISIBLE);
            }
        }
        // Runs whether or not the edit layout is visible.
        BrightnessView.reset();
    }
}
