package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Size spinner of the share dialog. Position 0 is uncompressed, 1 JPEG 90 (about 11% of the
 * pages' size) and 2 JPEG 50 (about 4%); saveQuality and the "Quality" preference get 2, 1 or 0
 * and sizeText shows the estimate in MB.
 */
class FileSizeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final GalleryView gallery;
    final float sizeKB;
    final TextView sizeText;

    FileSizeSpinnerListener(GalleryView gallery, float sizeKB, TextView sizeText) {
        this.gallery = gallery;
        this.sizeKB = sizeKB;
        this.sizeText = sizeText;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        float factor;
        switch (position) {
            case 0:
                GalleryView.saveQuality = 2;
                GalleryView.compressFlag = false;
                factor = 1f;
                break;
            case 1:
                GalleryView.saveQuality = 1;
                GalleryView.compressFlag = true;
                GalleryView.jpegQuality = 90;
                factor = 0.11f;
                break;
            case 2:
                GalleryView.saveQuality = 0;
                GalleryView.compressFlag = true;
                GalleryView.jpegQuality = 50;
                factor = 0.04f;
                break;
            default:
                return;
        }
        SharedPreferences.Editor e = MainScreen.preferences.edit();
        e.putInt("Quality", GalleryView.saveQuality);
        e.apply();
        sizeText.setText(String.format("%.2f", factor * sizeKB / 1024) + " MB");
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
