/*
 * Turns touches on one row of the share-target list into highlight feedback and, on release, into
 * a save, export or share action. The adapter gives each row its own listener that holds the row
 * position. On release the listener copies the typed document name into GalleryView.exportName and
 * the edit view's documentName. It then picks an action from ShareDocumentActivity.shareMode and
 * the format spinner. The export work goes through PdfExporter, JpgShareLauncher or the decode
 * tasks, which read the shared Dimensions.mainBitmap and static page state, so those statics must
 * already be set when a row is released.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.alreno.photoscannerpdftrial.ForDimensions.Dimensions;
import com.alreno.photoscannerpdftrial.ForShareView.ShareImageActivity;
import com.alreno.photoscannerpdftrial.tasks.JpgShareLauncher;
import com.alreno.photoscannerpdftrial.tasks.PdfExporter;

import java.util.Objects;

class ActivityItemTouchListener implements View.OnTouchListener {
    final ActivityListAdapter adapter;
    /**
     * Index of this row in adapter.items. Row 0 opens the save options dialog instead of sharing;
     * every other row is a target app whose resolveInfo is recorded before any export starts.
     */
    private final int position;

    ActivityItemTouchListener(ActivityListAdapter aAdapter, int position) {
        this.adapter = aAdapter;
        this.position = position;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every listed case sets this true, so each of those actions is consumed. Returning true
        // on ACTION_DOWN is what makes the view deliver the later ACTION_UP; without it, no action
        // would run. Actions not listed return false.
        boolean handled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(0);
                // The name is copied before any task starts because the exporters below read
                // documentName. If both share screens have a live field, the OCR block runs second
                // and its text wins.
                if(ShareDocumentActivity.documentNameField != null) {
                    GalleryView.exportName = ShareDocumentActivity.documentNameField.getText().toString();
                    MainScreen.editModeView.documentName = ShareDocumentActivity.documentNameField.getText().toString();
                }

                if (ShareOCRTextActivity.documentNameField!= null) {
                    GalleryView.exportName = ShareOCRTextActivity.documentNameField.getText().toString();
                    MainScreen.editModeView.documentName = ShareOCRTextActivity.documentNameField.getText().toString();
                }

                if (position != 0) {
                    GalleryView.resolveInfo = ((ListItem) adapter.items.get(position)).resolveInfo;
                    // In MAIN_MENU mode, spinner 0 starts the PDF task and spinner 1 the share
                    // task, each only when moveFlag (set by the Share button) is set.
                    if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU) {
                        if (MainScreen.galleryView.moveFlag && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 0) {
                            (new PdfExportTask(Objects.requireNonNull(MainScreen.galleryView))).execute(new Void[0]);
                        }

                        if (MainScreen.galleryView.moveFlag && ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 1) {
                            // shareInProgress is raised before the task is queued, so it is
                            // already set by the time the task begins.
                            MainScreen.galleryView.shareInProgress = true;
                            (new ShareTask(Objects.requireNonNull(MainScreen.galleryView))).execute(new Void[0]);
                        }

                        if (MainScreen.galleryView.viewFlag) {
                            // When viewFlag is set, savePdf runs with pdfSavePath and exportName
                            // plus ".txt".
                            MainScreen.galleryView.savePdf(GalleryView.pdfSavePath, GalleryView.exportName + ".txt");
                        }
                    }

                    // Outside MAIN_MENU, spinner 0 exports a PDF and spinner 1 shares a JPG. Any
                    // other spinner position or mode combination does nothing.
                    if (ShareDocumentActivity.shareMode != ShareDocumentMode.MAIN_MENU) {
                        if (ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 0) {
                            if (ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW) {
                                // In SHARE_VIEW, whatever Dimensions.mainBitmap holds now is
                                // exported under ShareImageActivity.shareImagePath.
                                PdfExporter.exportPdf(MainScreen.editModeView.documentName, ShareImageActivity.shareImagePath, Dimensions.mainBitmap);
                            }

                            if (ShareDocumentActivity.shareMode == ShareDocumentMode.PAGER) {
                                // In PAGER mode the page path comes from pageList at index
                                // currentPage.
                                PdfExporter.exportPdf(MainScreen.editModeView.documentName, ((ScanPage) GalleryView.pageList.get(GalleryView.currentPage)).getPath(), Dimensions.mainBitmap);
                            }

                            if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU_ONE_IMAGE) {
                                // In this mode the page must be decoded first, so the progress bar
                                // is shown here and hidden by ShareFileTask just before its
                                // export. The page index is taken from GalleryView.shareMode.
                                // THREAD_POOL_EXECUTOR runs the decode beside other AsyncTasks
                                // instead of waiting in the serial queue. The String[] passed
                                // becomes the task's params array, which is why its cast to
                                // String[] succeeds.
                                ShareDocumentActivity.filterProgressBar.setVisibility(View.VISIBLE);
                                (new ShareFileTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{((ScanPage) GalleryView.pageList.get(GalleryView.shareMode)).getPath()});
                            }
                        }

                        if (ShareDocumentActivity.formatSpinner.getSelectedItemPosition() == 1) {
                            if (ShareDocumentActivity.shareMode == ShareDocumentMode.MAIN_MENU_ONE_IMAGE) {
                                // This is the same decode path as the PDF case, except that
                                // ShareBitmapTask ends by sharing the decoded bitmap as a JPG.
                                ShareDocumentActivity.filterProgressBar.setVisibility(View.VISIBLE);
                                (new ShareBitmapTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{((ScanPage) GalleryView.pageList.get(GalleryView.shareMode)).getPath()});
                            }

                            if (ShareDocumentActivity.shareMode == ShareDocumentMode.PAGER || ShareDocumentActivity.shareMode == ShareDocumentMode.SHARE_VIEW) {
                                // These modes do no decoding: the current Dimensions.mainBitmap is
                                // shared at once, on the UI thread.
                                JpgShareLauncher.shareJpg(Dimensions.mainBitmap, MainScreen.editModeView.documentName);
                            }
                        }
                    }
                }

                // Row 0 is the save entry. If the share screen instance is gone, nothing happens.
                if (position == 0 && ShareDocumentActivity.instance != null) {
                    ShareDocumentActivity.instance.showSaveOptionsDialog();
                }

                handled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel, hover, move or scroll clears the highlight, so a finger that slides
                // off the row leaves it plain and starts no action.
                v.setBackgroundColor(0);
                handled = true;
                break;
            case MotionEvent.ACTION_HOVER_ENTER:
                v.setBackgroundColor(0);
                handled = true;
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                v.setBackgroundColor(0);
                handled = true;
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                v.setBackgroundColor(0);
                handled = true;
                break;
            case MotionEvent.ACTION_MOVE:
                v.setBackgroundColor(0);
                handled = true;
                break;
            case MotionEvent.ACTION_SCROLL:
                v.setBackgroundColor(0);
                handled = true;
                break;
        }

        return handled;
    }
}
