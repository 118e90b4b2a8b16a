/*
 * A dialog button listener that opens MainBrowserActivity instead of saving directly. It locks the
 * orientation and sets BaseBrowserActivity.a_3 from shareMode and the format spinner, where 0
 * means PDF and 1 means JPG. It calls MainBrowserActivity.e() for the PDF choices or f() for the
 * JPG choices, then starts the browser from the activity that matches shareMode. Spinner positions
 * other than 0 and 1 start nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.ForSlider.PagerActivity;

import org.vudroid.core.BaseBrowserActivity;
import org.vudroid.core.MainBrowserActivity;
import org.vudroid.core.v;

class SaveOptionClickListener implements android.content.DialogInterface.OnClickListener {
    final ShareDocumentActivity activity;

    SaveOptionClickListener(ShareDocumentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {

        // lock the orientation to the one stored in MainScreen
        if (MainScreen.screenOrientation == Configuration.ORIENTATION_PORTRAIT) MainScreen.currentActivity
                .setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // A stored orientation other than these two leaves the requested orientation unchanged.
        if (MainScreen.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) MainScreen.currentActivity
                .setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // The whole document as PDF, started from GalleryView.hostActivity.
        if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 0) {
            BaseBrowserActivity.a_3 = v.SAVE_PDF_DOCUMENT;
            MainBrowserActivity.e();
            Intent intent = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
            GalleryView.hostActivity.startActivity(intent);

        }
        // A single page as PDF. The Intent is built on the activity for the current mode, so
        // PagerActivity.instance or ShareImageActivity.instance must be non-null in those modes.
        if (ShareDocumentActivity.shareMode != ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 0) {
            BaseBrowserActivity.a_3 = v.SAVE_PDF_PAGE_FROM_EDIT;
            MainBrowserActivity.e();
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.PAGER) {
                Intent intent = new Intent(PagerActivity.instance,
                        MainBrowserActivity.class);
                PagerActivity.instance.startActivity(intent);
            }
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW) {
                Intent intent = new Intent(ShareImageActivity.instance,
                        MainBrowserActivity.class);
                ShareImageActivity.instance.startActivity(intent);
            }
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU_ONE_IMAGE) {
                Intent intent = new Intent(GalleryView.hostActivity,
                        MainBrowserActivity.class);
                GalleryView.hostActivity.startActivity(intent);
            }
        }

        // save JPG page
        if (ShareDocumentActivity.shareMode != ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 1) {
            // A single page as JPG, with the same choice of starting activity as the PDF page
            // branch.
            BaseBrowserActivity.a_3 = v.SAVE_JPG_PAGE_FROM_EDIT;
            MainBrowserActivity.f();
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.PAGER) {
                Intent intent = new Intent(PagerActivity.instance,
                        MainBrowserActivity.class);
                PagerActivity.instance.startActivity(intent);
            }
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW) {
                Intent intent = new Intent(ShareImageActivity.instance,
                        MainBrowserActivity.class);
                ShareImageActivity.instance.startActivity(intent);
            }
            if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU_ONE_IMAGE) {
                Intent intent = new Intent(GalleryView.hostActivity,
                        MainBrowserActivity.class);
                GalleryView.hostActivity.startActivity(intent);
            }
        }

        // Multiple JPGs from MAIN_MENU use the same a_3 value and f() call as the single-page JPG
        // case.
        if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 1) {
            BaseBrowserActivity.a_3 = v.SAVE_JPG_PAGE_FROM_EDIT;
            MainBrowserActivity.f();
            Intent intent = new Intent(GalleryView.hostActivity, MainBrowserActivity.class);
            GalleryView.hostActivity.startActivity(intent);
        }
    }

}
