/*
 * Loads the page image into Dimensions in the background, then prepares the edit screen on the
 * main thread. doInBackground decodes either MainScreen.selectedPhotoPath or the current page file
 * into Dimensions.mainBitmap, and onPostExecute passes the unchanged integer argument to
 * finishLoading. finishLoading resets and shows the edit canvas, sets edit mode 1, then installs
 * the bitmap as the preview or reports an error; both paths clear EditModeView.loadingBitmap and
 * set filterReady.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

// task to load bitmap
class LoadBitmapTask2 extends AsyncTask {
    final FilterView filterView;

    LoadBitmapTask2(FilterView filterView) {
        this.filterView = filterView;
    }

    /**
     * Runs off the main thread and returns its first argument unchanged; calling it with no
     * arguments would throw on values[0].
     */
    protected Integer loadBitmap(Integer... values) {
        EditModeView.bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
        // Pages are named by zero-padded index: currentPage 7 gives savePagesPath + "007.jpg".
        String photo_name = GalleryView.savePagesPath+String.format("%03d.jpg", GalleryView.currentPage);
        // loadFromDocument false means the photo picked in MainScreen is decoded instead of a
        // saved page.
        String dir_path = !GalleryView.loadFromDocument ? MainScreen.selectedPhotoPath : photo_name ;
        // Sample size 1 decodes every pixel, and ARGB_8888 uses 4 bytes each, so a 3000 by 4000
        // photo needs about 48,000,000 bytes.
        EditModeView.bitmapOptions.inSampleSize = 1;
        // decodeFile returns null when the file is missing or cannot be decoded; finishLoading
        // checks for that.
        Dimensions.mainBitmap = BitmapFactory.decodeFile(dir_path, EditModeView.bitmapOptions);
        Dimensions.pageIndex = GalleryView.currentPage;
        return values[0];
    }

    // do something on finish loading bitmap
    protected void finishLoading(Integer finished) {

        // Runs on the main thread after decoding, so the views below can be changed directly.
        EditModeView.editCanvas.reset();

        if(EditModeView.editCanvas.getVisibility() == View.INVISIBLE){
            EditModeView.editCanvas.setVisibility(View.VISIBLE);
        }

        ImageView editIconForButton = ((ImageView) EditModeView.editButtonsLayout.findViewById(R.id.imageForButton));
        editIconForButton.setImageResource(R.drawable.pdf);

        TextView editNameForButton = ((TextView) EditModeView.editButtonsLayout.findViewById(R.id.textForButton));
        editNameForButton.setText(R.string.iconPerspective);

        // Set before the null check, so edit mode 1 holds even when loading failed.
        Dimensions.editMode=1;


        if(EditModeView.bottomPanel.getVisibility()==View.VISIBLE){
            MainScreen.editModeView.setToolbarVisible(true);
        }

        if (Dimensions.mainBitmap != null) {
            Log.e("FACTOR", Float.toString(MainScreen.downscaleFactor));
            // Scale factors are recomputed from the new bitmap before the preview is drawn with
            // MainScreen.downscaleFactor.
            Dimensions.updateScaleFactors(true, Dimensions.mainBitmap);

            Dimensions.setPreviewImage(Dimensions.mainBitmap, MainScreen.downscaleFactor);

            if(Dimensions.previewImage.getVisibility()==View.INVISIBLE){
                Dimensions.previewImage.setVisibility(View.VISIBLE);
            }

            EditModeView.editCanvas.canOverlay=false;
            EditModeView.editCanvas.invalidate();
            // Only a task started with 1, as FilterConfirmListener does, dismisses the progress
            // dialog here; the error path dismisses it regardless.
            if(finished == 1) EditModeView.progressDialog.dismiss();
            EditModeView.loadingBitmap = false;

            EditModeView.filterReady=true;
        }
        else {
            MainScreen.editModeView.showError("Error: Original file does not exist!");
            EditModeView.progressDialog.dismiss();
            EditModeView.loadingBitmap = false;
            EditModeView.filterReady=true;
        }
    }

    @Override
    protected Object doInBackground(Object[] values) {
        // The raw AsyncTask type forces this cast, so callers must pass Integer values or a
        // ClassCastException is thrown.
        return loadBitmap((Integer[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishLoading((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        Log.w("LOAD BITMAP", "loadImageTask");
    }
}
