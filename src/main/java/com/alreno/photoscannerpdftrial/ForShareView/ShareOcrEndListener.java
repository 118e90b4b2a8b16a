package com.alreno.photoscannerpdftrial.ForShareView;

import android.content.Intent;

import com.alreno.photoscannerpdftrial.EditOCRTextActivity;
import com.alreno.photoscannerpdftrial.GalleryView;
import com.alreno.photoscannerpdftrial.Utils.CompletionListener;
import com.alreno.photoscannerpdftrial.Utils.CompletionType;
import com.alreno.photoscannerpdftrial.Utils.OcrRegionManager;

/**
 * When OCR of the shown image ends: the overlay goes, and on a normal end the text opens in the
 * text editor.
 */
class ShareOcrEndListener implements CompletionListener {
    final ShareImageActivity activity;

    ShareOcrEndListener(ShareImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(CompletionType reason) {
        GalleryView.pdfSettingsView.setOnFinishLanguageSelectionListener(null);
        activity.shareView.setOCRmanagerReference(null);
        activity.shareView.showOcr = false;
        activity.shareView.invalidate();
        if (reason == CompletionType.NORMALLY && OcrRegionManager.recognizedText != null) {
            activity.startActivity(new Intent(activity, EditOCRTextActivity.class));
        }
    }
}
