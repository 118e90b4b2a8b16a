package com.alreno.photoscannerpdftrial;

import android.view.View;

/**
 * Opens pdfSettingsView's OCR language selector first, then finishes the static
 * ShareOCRTextActivity.activity rather than the held field.
 */
class CloseOcrClickListener implements android.view.View.OnClickListener{
    final ShareOCRTextActivity activity;

    CloseOcrClickListener(ShareOCRTextActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        GalleryView.pdfSettingsView.openLanguageSelector();
        ShareOCRTextActivity.activity.finish();
    }
}
