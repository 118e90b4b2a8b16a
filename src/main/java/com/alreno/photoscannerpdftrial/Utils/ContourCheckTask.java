/*
 * Handles one camera capture in the background. It decodes the captured JPEG, turns a landscape
 * decode upright and saves the result as recent-pages 000.jpg, which also becomes
 * MainScreen.selectedPhotoPath. It then optionally perspective-corrects and filters the image.
 * Results travel through static fields (Dimensions.mainBitmap and CheckContourView's fields)
 * rather than the task result. onPreExecute shows the camera's progress dialog, and onPostExecute
 * dismisses it and opens the next screen.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourActivity;
import com.alreno.photoscannerpdftrial.ForCheckContour.CheckContourView;
import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.ForFilters.FilterActivity;
import com.alreno.photoscannerpdftrial.ForFilters.FilterView2;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.ImageFilterMode;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;

import java.io.File;

class ContourCheckTask extends AsyncTask<byte[],Void,Void> {
    final CameraImageUtils owner;

    ContourCheckTask(CameraImageUtils caller) { owner = caller; }

    @Override
    protected Void doInBackground(byte[]... params) {

        Dimensions.mainBitmap = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
        // A landscape decode forces rotation to 90, overriding the caller's value. For example,
        // 4000x3000 becomes 3000x4000. Square or portrait images keep the rotation the caller
        // passed.
        if (Dimensions.mainBitmap.getWidth()>Dimensions.mainBitmap.getHeight())
            owner.rotation = 90;
        if (owner.rotation != 0){
            Matrix mtx = new Matrix();
            mtx.setRotate(owner.rotation);
            Dimensions.mainBitmap = Bitmap.createBitmap(Dimensions.mainBitmap, 0, 0, Dimensions.mainBitmap.getWidth(), Dimensions.mainBitmap.getHeight(), mtx, false);
        }

        // The rotated but uncorrected image is saved first. It is what CopyToOriginalTask and
        // launchCameraCapture later read through selectedPhotoPath.
        MainScreen.selectedPhotoPath = GalleryView.recentPagesPath + String.format("%03d.jpg", 0);
        File newFile = new File(GalleryView.recentPagesPath);
        if (!newFile.exists()) newFile.mkdirs();
        CameraImageUtils.writeImageToStorage(Dimensions.mainBitmap, MainScreen.selectedPhotoPath);

        // execute perspective correction
        if(Dimensions.autoCorrectEnabled)
            if(owner.corners!=null) {
                // These factors convert view coordinates to bitmap pixels. Example: a
                // 3000-pixel-wide bitmap over a 1000-pixel view gives 3.0, so a corner at x 250
                // moves to 750.
                float width_coeff = (float)Dimensions.mainBitmap.getWidth() / owner.viewWidth;
                float height_coeff = (float)Dimensions.mainBitmap.getHeight() / owner.viewHeight;
                // Scales the owner's corners in place, so they are bitmap pixels only when
                // autoCorrectEnabled ran; otherwise they stay in view coordinates. Scaling the same array
                // twice would multiply the factor.
                for (int i = 0; i < owner.corners.length; i++) owner.corners[i].scaleXY(width_coeff, height_coeff);
                Dimensions.mainBitmap = PerspectiveCorrector.correctPerspective(Dimensions.mainBitmap, owner.corners, Dimensions.mainBitmap.getWidth(), Dimensions.mainBitmap.getHeight());
            }

        // The filter is applied here only when autoCorrectEnabled is set and a filter is chosen.
        if(MainScreen.autoFilterMode != ImageFilterMode.OFF && Dimensions.autoCorrectEnabled)
            BitmapSaver.applyFilter(MainScreen.autoFilterMode, Dimensions.mainBitmap);

        // Runs on every path, after any correction or filter, so it always sees the final
        // mainBitmap.
        Dimensions.updateBitmapScale();

        // With no filter but autoCorrectEnabled set, the filter screen's scaled bitmap is prepared after the
        // scale update above.
        if (MainScreen.autoFilterMode == ImageFilterMode.OFF && Dimensions.autoCorrectEnabled)
            FilterView2.prepareScaledBitmap();

        // The contour view receives the corners, in whichever coordinates the branch above left
        // them, along with the view size. currentCorners is cleared for each capture.
        CheckContourView.originalCorners = owner.corners;
        CheckContourView.currentCorners = null;
        CheckContourView.imageWidth = owner.viewWidth;
        CheckContourView.imageHeight = owner.viewHeight;

        return null;
    }

    @Override
    protected void onPreExecute(){
        // With the new camera API, the dialog is shown through that activity's runOnUiThread.
        if (MainScreen.useNewApiCamera)
            NewApiAlrenoCameraActivity.instance.runOnUiThread(new ShowProgressRunnable(this));
        else
            CameraAlrenoActivity.progressDialog.show();
    }

    protected void onPostExecute(Void nothing){

        Log.e("TEST","Picture Size = "+String.valueOf(Dimensions.mainBitmap.getWidth()) + "X" + String.valueOf(Dimensions.mainBitmap.getHeight()));

        // Reset for every capture before the next screen starts.
        CheckContourView.initialized = false;
        Intent intent2take;
        // autoCorrectEnabled with a filter goes to sharing, alone it goes to filter selection, and
        // otherwise to contour checking.
        if (Dimensions.autoCorrectEnabled && MainScreen.autoFilterMode != ImageFilterMode.OFF)
            intent2take = new Intent(MainScreen.useNewApiCamera ? NewApiAlrenoCameraActivity.instance: CameraAlrenoActivity.instance, ShareImageActivity.class);
        else if(Dimensions.autoCorrectEnabled)
            intent2take = new Intent(MainScreen.useNewApiCamera ? NewApiAlrenoCameraActivity.instance: CameraAlrenoActivity.instance, FilterActivity.class);
        else
            intent2take = new Intent(MainScreen.useNewApiCamera ? NewApiAlrenoCameraActivity.instance: CameraAlrenoActivity.instance, CheckContourActivity.class);
        // The camera overlay contour is cleared before the next activity starts.
        if (MainScreen.useNewApiCamera) {
            NewApiAlrenoCameraActivity.contourView.clearContour(); // drop the overlay contour
            NewApiAlrenoCameraActivity.progressDialog.dismiss();
            NewApiAlrenoCameraActivity.instance.startActivity(intent2take);
        } else{
            CameraAlrenoActivity.contourView.clearContour(); // drop the overlay contour
            CameraAlrenoActivity.progressDialog.dismiss();
            CameraAlrenoActivity.instance.startActivity(intent2take);
        }

    }
}
