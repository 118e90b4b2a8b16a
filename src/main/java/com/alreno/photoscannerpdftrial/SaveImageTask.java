/*
 * Saves the page through applyChanges using the mode passed as the first parameter, then updates
 * the UI from that same value. A saveError stops the update with an error message. When
 * sdCardMounted is false, the gallery list and the selected document's position, thumbnail and
 * date are refreshed. When it is true, modes 2 and 3 reset the edit state, and mode 2 also reloads
 * a full image if it exceeds the screen; any other mode re-decodes the page and resets the
 * transform. Unless there was an error, the hello screen is then hidden once pages exist.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.photomyne.albumscanner.R;

import java.io.File;
import java.util.Date;

class SaveImageTask extends AsyncTask<Integer, Void, Integer>{
    final EditModeView view;

    SaveImageTask(EditModeView view)
    {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        EditModeView.progressDialog.setMessage(view.getContext().getString(R.string.progressDialogSavingImage));
        EditModeView.progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Integer... params) {

        // At least one parameter is needed; it is returned unchanged so onImageSaved can branch on
        // the same mode.
        view.applyChanges(params[0]);

        return params[0];
    }

    @Override
    protected void onPostExecute(Integer returnedValue) {

        onImageSaved(returnedValue);

    }

    void onImageSaved(Integer returnedValue) {

        super.onPostExecute(returnedValue);

        // The page was not written: the edits stay on screen and the user is told.
        if (view.saveError != null) {
            EditModeView.progressDialog.dismiss();
            view.showError(String.valueOf(view.saveError.getMessage()));
            return;
        }

        if (!GalleryView.sdCardMounted) {
            GalleryView.pageAdapter.notifyDataSetChanged();
            MainScreen.galleryView.clearCheckboxes();

            // The selection and save message are posted to run later on the UI thread, after this
            // method returns.
            MainScreen.galleryView.pageListView.post(new UpdateListRunnable(this));

            // Only mode 1 also updates the cropped page.
            if (returnedValue == 1) {
                view.updateCroppedPage();
            }

            // The document's position becomes the page count; with 3 pages, for example, the
            // thumbnail path is documentPath plus th002.jpg, which is the last page's thumbnail.
            GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setPosition(GalleryView.pageCount);
            // With zero pages the thumbnail and date are left as they were, since pageCount - 1
            // would be -1.
            if(GalleryView.pageCount>0) {
                GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setImagePath(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount - 1));
                GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).decodeThumbnail(GalleryView.thumbWidth, GalleryView.thumbHeight);
                // The date comes from the thumbnail file's last-modified time; if the file is
                // missing, lastModified gives 0, which is the epoch.
                GalleryView.documentAdapter.items.get(GalleryView.selectedDocument).setDateText(new Date(new File(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount - 1)).lastModified()).toString());

            }
            MainScreen.galleryView.listenerEnabled = true;

            EditModeView.progressDialog.dismiss();

        } else {
            if (returnedValue == 2 || returnedValue == 3){
                EditModeView.resetEditState();

                if(returnedValue == 2){
                    // A full-image reload starts only when mainBitmap is taller or wider than the
                    // screen; loadingFullImage and the animated icon mark it as running.
                    if (Dimensions.mainBitmap.getHeight() > Dimensions.screenHeight || Dimensions.mainBitmap.getWidth() > Dimensions.screenWidth) {
                        view.loadingFullImage = true;
                        EditModeView.loadingIcon.startAnimation(EditModeView.loadingAnimation);
                        new LoadBitmapTask(view).execute();
                    }

                    if (Dimensions.previewImage.getVisibility() == View.VISIBLE)
                        Dimensions.previewImage.setVisibility(View.INVISIBLE);

                    view.previewPanel.refreshImage();
                    EditModeView.editView.edited = false;
                }

                EditModeView.progressDialog.dismiss();

            } else {

                // Any other value: re-decode the page with the shared bitmapOptions, fit it to the
                // view, and reset transform and edit state.
                EditModeView.bitmapOptions.inSampleSize = 1;
                Dimensions.mainBitmap = BitmapFactory.decodeFile(GalleryView.pageList.get(GalleryView.currentPage).getPath(), EditModeView.bitmapOptions);
                Dimensions.updateScaleFactors(true, Dimensions.mainBitmap);
                Dimensions.setPreviewImage(Dimensions.mainBitmap, MainScreen.previewScale);
                EditModeView.editView.resetTransform();

                EditModeView.editView.edited = false;
                // Clearing the rotation index and calling resetTransform leave the re-decoded page
                // unrotated and untransformed.
                Dimensions.rotationIndex = 0;
                EditModeView.editView.invalidate();
                EditModeView.ocrProgressView.setVisibility(View.GONE);

                view.showMessage(view.getContext().getString(R.string.messageSaveChanges));

                EditModeView.resetEditState();

                EditModeView.progressDialog.dismiss();


            }


            // After either save mode, the edit tools hide and the edited and preview bitmap
            // references are cleared.
            view.hideEditTools();

            if (Dimensions.previewImage.getVisibility() == View.VISIBLE)
                Dimensions.previewImage.setVisibility(View.INVISIBLE);
            if (Dimensions.editedBitmap != null)
                Dimensions.editedBitmap = null;
            if (Dimensions.previewBitmap != null)
                Dimensions.previewBitmap = null;
        }

        // With exactly one page, the hello screen is hidden and pendingSave is cleared
        // unconditionally; with more pages, this happens only while pendingSave is set.
        if (GalleryView.pageCount == 1) {
            GalleryView.helloScreenView.setVisibility(View.INVISIBLE);
            MainScreen.pendingSave = false;
        }

        if (MainScreen.pendingSave) {
            if (GalleryView.pageCount > 0) {
                GalleryView.helloScreenView.setVisibility(View.INVISIBLE);
                MainScreen.pendingSave = false;
            }
        }
    }
}
