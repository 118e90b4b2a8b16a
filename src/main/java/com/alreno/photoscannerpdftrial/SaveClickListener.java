/*
 * A dialog button listener that carries out the save chosen in ShareDocumentActivity. It first
 * locks the screen orientation. Then it picks one of four paths from shareMode and the format
 * spinner, where 0 means PDF and 1 means JPG: the whole document as PDF, one page as PDF, one page
 * as JPG, or every page as separate JPG files. Pages in PAGER and SHARE_VIEW are saved straight
 * from Dimensions.mainBitmap, while MAIN_MENU_ONE_IMAGE first decodes the page file in a
 * background task. The savers on galleryView and editModeView are created when first needed and
 * reused later; other spinner positions save nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.tasks.DocumentNameGenerator;
import com.alreno.photoscannerpdftrial.tasks.JpgExportRequest;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.v;

class SaveClickListener implements android.content.DialogInterface.OnClickListener {
    final ShareDocumentActivity activity;

    SaveClickListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // Locks the orientation to the portrait or landscape value stored in
        // MainScreen.screenOrientation; any other stored value leaves the orientation unlocked.
        if (MainScreen.screenOrientation == Configuration.ORIENTATION_PORTRAIT) MainScreen.currentActivity
                .setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (MainScreen.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) MainScreen.currentActivity
                .setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // This mode value is written for every branch below, including the JPG ones.
        BaseBrowserActivity.a_3 = v.SAVE_PDF_DOCUMENT;
        // documentTitle gets the PDF save path even when a JPG save is chosen.
        MainScreen.galleryView.documentTitle = GalleryView.pdfSavePath;

        // save PDF document
        if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 0) {
            // Created on first use and then reused for later document saves.
            if (MainScreen.galleryView.fileSaver == null)
                MainScreen.galleryView.fileSaver = new DocumentNameGenerator();
            MainScreen.galleryView.fileSaver.saveDocument(GalleryView.pdfSavePath, ShareDocumentActivity.documentNameField.getText().toString());
        }
        // save PDF page
        if (ShareDocumentActivity.shareMode != ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 0) {
            if (MainScreen.editModeView.pdfSaver == null)
                MainScreen.editModeView.pdfSaver = new DocumentNameGenerator();
            // In the page branch, shareMode picks the source path of the page. The bitmap passed
            // is whatever Dimensions.mainBitmap holds at that moment.
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.PAGER) {
                // The page index is GalleryView.currentPage. It must lie within pageList, or get()
                // throws IndexOutOfBoundsException.
                String pageFrom = GalleryView.pageList.get(GalleryView.currentPage).getPath();
                MainScreen.editModeView.pdfSaver.savePage(GalleryView.pdfSavePath, Dimensions.mainBitmap, pageFrom, ShareDocumentActivity.documentNameField.getText().toString(), null);
            }
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW) {
                // In SHARE_VIEW the page path is the image that ShareImageActivity is showing.
                String pageFrom = ShareImageActivity.shareImagePath;
                MainScreen.editModeView.pdfSaver.savePage(GalleryView.pdfSavePath, Dimensions.mainBitmap, pageFrom, ShareDocumentActivity.documentNameField.getText().toString(), null);
            }
            // Here DecodeAndSavePdfTask decodes the page file in the background and saves once
            // decoding ends. It relies on the pdfSaver that was created just above.
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU_ONE_IMAGE) {
                ShareDocumentActivity.filterProgressBar.setVisibility(View.VISIBLE);
                DecodeAndSavePdfTask mDecodeTask;
                mDecodeTask = new DecodeAndSavePdfTask(this);
                // The page is taken from pageList at index GalleryView.shareMode. The thread-pool
                // executor lets this task run alongside other AsyncTasks instead of waiting in the
                // serial queue.
                mDecodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GalleryView.pageList.get(GalleryView.shareMode).getPath());
            }
        }
        // save JPG page
        if (ShareDocumentActivity.shareMode != ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 1) {
            // Set before either JPG path, because both the direct export and DecodeAndSaveJpgTask
            // read jpgSavePath.
            MainScreen.editModeView.jpgSavePath = GalleryView.imageSavePath;
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.PAGER || ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW) {
                if (MainScreen.editModeView.jpgSaver == null)
                    MainScreen.editModeView.jpgSaver = new JpgExportRequest();
                MainScreen.editModeView.jpgSaver.export(MainScreen.editModeView.jpgSavePath, ShareDocumentActivity.documentNameField.getText().toString(), Dimensions.mainBitmap, null);
            }
            // The same decode-then-save flow as the PDF case; DecodeAndSaveJpgTask creates
            // jpgSaver itself if it is missing.
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU_ONE_IMAGE) {
                ShareDocumentActivity.filterProgressBar.setVisibility(View.VISIBLE);
                new DecodeAndSaveJpgTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, GalleryView.pageList.get(GalleryView.shareMode).getPath());
            }
        }
        // save multiple JPG files
        if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 1) {
            MainScreen.editModeView.jpgSavePath = GalleryView.imageSavePath;
            // SaveJpgsTask reads ShareDocumentActivity.currentPath as the destination folder and
            // as the prefix of every file name.
            ShareDocumentActivity.currentPath = GalleryView.imageSavePath;
            activity.startSaveTask();
        }
    }

}
