/*
 * Crops and saves one capture started by startProcessingWithContext. It decodes the image and
 * turns it upright, writes the high-resolution original to savePagesPath, and perspective-corrects
 * it when the active camera's flag allows. It then filters the image, writes the page to
 * documentPath and adds it with a thumbnail. onPreExecute copies the four corners on the UI
 * thread, so the scaling acts on these copies and not the caller's array. onPostExecute refreshes
 * the gallery whether or not the save failed.
 */
package com.alreno.photoscannerpdftrial.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.alreno.photoscannerpdftrial.ForDimensions.PerspectiveCorrector;
import com.alreno.photoscannerpdftrial.ForDimensions.Vec2;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.AlrenoCamera.CameraAlrenoActivity;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.alreno.photoscannerpdftrial.NewApiAlrenoCamera.NewApiAlrenoCameraActivity;

import java.io.File;

class CropSaveTask extends AsyncTask<byte[],Void ,Void> {
    final CameraImageUtils outer;

    CropSaveTask(CameraImageUtils caller) { outer = caller; }
    /**
     * Four fresh copies made in onPreExecute, filled only when the caller's corners are not null.
     */
    Vec2[] corners = new Vec2[4];
    /**
     * Set when any step throws; the steps after that point are skipped.
     */
    boolean failed;
    @Override
    protected Void doInBackground(byte[]... params) {

        try {
            Bitmap unrotated = BitmapFactory.decodeByteArray(params[0], 0, params[0].length);
            if (unrotated.getWidth()>unrotated.getHeight())
            {
                outer.rotation = 90;
            }

            if (outer.rotation != 0){
                Matrix mtx = new Matrix();
                mtx.setRotate(outer.rotation);
                unrotated = Bitmap.createBitmap(unrotated, 0, 0, unrotated.getWidth(), unrotated.getHeight(), mtx, false);
            }

            // writing high-res image:
            File newFile = new File(GalleryView.savePagesPath);
            if (!newFile.exists()) newFile.mkdirs();
            CameraImageUtils.writeImageToStorage(unrotated, GalleryView.savePagesPath+String.format("%03d.jpg", GalleryView.pageCount));

            // execute perspective correction
            boolean doCorrection = false;
            // Which flag enables correction depends on the camera API in use.
            if (MainScreen.useNewApiCamera){
                doCorrection = NewApiAlrenoCameraActivity.ready;
            } else {
                doCorrection = CameraAlrenoActivity.isFirstLaunch;
            }
            if(doCorrection)
            {
                if(outer.corners!=null)
                {
                    // Maps view coordinates to bitmap pixels. For example, bitmap width 3000 over
                    // view width 1000 multiplies each x by 3.
                    float width_coeff = (float)unrotated.getWidth() / outer.viewWidth;
                    float height_coeff = (float)unrotated.getHeight() / outer.viewHeight;
                    for (int i = 0; i < 4; i++) corners[i].scaleXY(width_coeff, height_coeff);
                    unrotated = PerspectiveCorrector.correctPerspective(unrotated, corners, unrotated.getWidth(), unrotated.getHeight());
                }
            }

            // Applied on every run, with whatever autoFilterMode holds.
            BitmapSaver.applyFilter(MainScreen.autoFilterMode, unrotated);

            newFile = new File(GalleryView.documentPath);
            if (!newFile.exists()) newFile.mkdirs();
            CameraImageUtils.writeImageToStorage(unrotated, GalleryView.documentPath + String.format("%03d.jpg", GalleryView.pageCount));

            // The page is added here, on the worker thread. finishBatchProcessing then derives
            // pageCount from pageList.size().
            CameraImageUtils.addPageWithThumbnail(unrotated);

        } catch (Exception e){
            e.printStackTrace();
            failed = true;
        }
        return null;
    }
    @Override
    protected void onPreExecute(){

        if (outer.corners != null){
            for (int i = 0; i < 4; i++)
                corners[i] = new Vec2(outer.corners[i]);
        }

        failed = false;
    }

    protected void onPostExecute(Void nothing){
        MainScreen.resetEditButtons();
        MainScreen.prepareGalleryPhotoPath();
        CameraImageUtils.finishBatchProcessing();
    }
}
