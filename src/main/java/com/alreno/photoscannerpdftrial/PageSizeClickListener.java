package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

/**
 * Opens the PDF page-size choice of the settings view. Item i stands for GalleryView.pageSizeMode
 * i + 1, the order the exporters map to page rectangles.
 */
class PageSizeClickListener implements View.OnClickListener {
    static final CharSequence[] PAGE_SIZES = {"A3", "A4", "A5", "B4", "B5", "Letter", "Postcard", "Executive", "Legal", "Tabloid"};

    final PDFSettingsView settingsView;

    PageSizeClickListener(PDFSettingsView settingsView) {
        this.settingsView = settingsView;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsView.getContext());
        builder.setTitle(((TextView) settingsView.findViewById(R.id.optionsPageSize)).getText());
        // A pageSizeMode outside 1..10 gives -1 or more than 9: no item is checked.
        builder.setSingleChoiceItems(PAGE_SIZES, GalleryView.pageSizeMode - 1, new PageSizeChoiceListener(settingsView));
        builder.show();
    }
}
