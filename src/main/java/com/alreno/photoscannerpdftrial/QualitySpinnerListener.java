/*
 * A spinner listener that turns the chosen quality entry into the shared save settings. Position 0
 * keeps full quality with no compression, 1 compresses at JPEG quality 90, and 2 at JPEG quality
 * 50. Each choice goes into GalleryView, is saved under the Quality preference, and shows its help
 * text in pdfSettingsView. The first callback after an adapter is attached or swapped only records
 * that adapter, because a Spinner reports its initial selection when it is laid out.
 */
package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

class QualitySpinnerListener implements android.widget.AdapterView.OnItemSelectedListener{
    final ShareDocumentActivity activity;
    /**
     * Base size that the size estimates scale. The estimates divide it by 1024 and label the
     * result MB, so it is taken to be in KB.
     */
    private final float fileSize;
    /**
     * Adapter seen on the previous callback; a callback from a different adapter only updates this
     * field and applies nothing.
     */
    protected Adapter lastAdapter;

    QualitySpinnerListener(ShareDocumentActivity activity, float fileSize){
        this.activity = activity;
        this.fileSize = fileSize;

        this.lastAdapter = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

        if(lastAdapter != parent.getAdapter()){
            lastAdapter = parent.getAdapter();
        }else{
            String selectedCompressionModeStr = parent.getItemAtPosition(position).toString();

            // Position 0 maps to saveQuality 2 and turns compression off; jpegQuality is left as
            // it was.
            if(position == 0) {
                GalleryView.saveQuality = 2;
                SharedPreferences.Editor e = MainScreen.preferences.edit();
                // apply() commits the preference asynchronously, so the UI thread does not wait
                // for the write.
                e.putInt("Quality", 2);
                e.apply();
                GalleryView.compressFlag = false;
                // Estimate for the best quality: fileSize 2048 gives 2048 / 1024 = 2.00 MB. The
                // format uses the default locale, so the decimal separator can vary.
                String filesSize = String.format("%.2f", fileSize / 1024.0f)
                        + " MB";
                ((TextView) GalleryView.pdfSettingsView
                        .findViewById(R.id.pdfQualityTextView))
                        .setText(com.photomyne.albumscanner.R.string.helpTheBest);
            }
            if(position == 1) {
                GalleryView.saveQuality = 1;
                SharedPreferences.Editor e = MainScreen.preferences.edit();
                e.putInt("Quality",1);
                e.apply();
                GalleryView.compressFlag = true;
                GalleryView.jpegQuality = 90;
                // Estimate scaled by 0.11: fileSize 2048 gives 2048 * 0.11 / 1024 = 0.22 MB.
                String filesSize = String.format("%.2f", fileSize * 0.11f / 1024.0f) + " MB";
                ((TextView) GalleryView.pdfSettingsView
                        .findViewById(R.id.pdfQualityTextView))
                        .setText(com.photomyne.albumscanner.R.string.helpOptimal);
            }
            // Any position above 2 matches none of the branches and changes nothing.
            if(position == 2){
                GalleryView.saveQuality = 0;
                SharedPreferences.Editor e = MainScreen.preferences.edit();
                e.putInt("Quality", 0);
                e.apply();
                GalleryView.compressFlag = true;
                GalleryView.jpegQuality = 50;
                // Estimate scaled by 0.04: fileSize 2048 gives 2048 * 0.04 / 1024 = 0.08 MB.
                String filesSize = String.format("%.2f", fileSize * 0.04f / 1024.0f)
                        + " MB";
                ((TextView) GalleryView.pdfSettingsView
                        .findViewById(R.id.pdfQualityTextView))
                        .setText(com.photomyne.albumscanner.R.string.helpMinimalSize);
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
