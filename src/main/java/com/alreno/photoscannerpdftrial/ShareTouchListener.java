/*
 * Touch handler for the share button. A press highlights it and, when not editing, sets
 * MainScreen.exitArmed. A release sets moveFlag, clears viewFlag and the highlight; when not
 * editing it hides the PDF settings panel, copies the header text into the selected document's
 * name, then, if the document has pages, shows the save-PDF menu or opens ShareDocumentActivity
 * depending on MainScreen.allowOpenCv. With no pages a long centred toast is shown.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

class ShareTouchListener implements View.OnTouchListener {
    final GalleryView galleryView;

    ShareTouchListener(GalleryView galleryView) {
        this.galleryView = galleryView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                if (!EditModeView.editing) {
                    MainScreen.exitArmed = true;
                }
                view.setBackgroundColor(Color.parseColor("#33B5E5"));


                return true;

            }
            case MotionEvent.ACTION_UP: {
                galleryView.moveFlag = true;
                galleryView.viewFlag = false;
                view.setBackgroundColor(galleryView.getResources().getColor(android.R.color.transparent));
                if (!EditModeView.editing) {
                    if (view == galleryView.findViewById(R.id.thirdLine)) {
                        view.setBackgroundColor(galleryView.getResources().getColor(android.R.color.transparent));
                    }
                    if (GalleryView.pdfSettingsView.getVisibility() == View.VISIBLE)
                        GalleryView.pdfSettingsView.setVisibility(View.INVISIBLE);

                    ((PhotoItem) GalleryView.documentAdapter.getItem(GalleryView.selectedDocument)).setName(((TextView) galleryView.findViewById(R.id.topOfDocsView)).getText().toString());
                    // The name copy runs before this check, so it happens even for a document with
                    // no pages.
                    if (GalleryView.pageCount > 0) {
                        if (!MainScreen.allowOpenCv) {
                            galleryView.showSavePdfMenu(view);
                        } else {
                            MainScreen.logFlurryEvent("Share btn click from general menu");
                            // The static share mode is set before the activity is started, so it
                            // is already in place when ShareDocumentActivity opens.
                            ShareDocumentActivity.shareMode = ShareDocumentMode.MAIN_MENU;
                            Intent goToShareDocument = new Intent(galleryView.getContext(), ShareDocumentActivity.class);
                            galleryView.getContext().startActivity(goToShareDocument);
                        }

                    } else {
                        galleryView.showToast(R.string.messageNotPictures, Gravity.CENTER, Toast.LENGTH_LONG);

                    }
                }

                return true;

            }

        }
        // Move and cancel events return false and are not consumed.
        return false;
    }
}
