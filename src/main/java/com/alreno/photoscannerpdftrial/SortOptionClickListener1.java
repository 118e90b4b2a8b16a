package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import java.util.Collections;

/**
 * Sort option A2. Unchecks the button for the current mode (1, 5 or 6), sets columnCount to 2,
 * then shows documents oldest first by DateComparator.
 */
class SortOptionClickListener1 implements View.OnClickListener {
    final SortOptionsTouchListener ownerListener;
    private final RadioButton radioButton;
    private final RadioButton radioButton1;
    private final RadioButton radioButton2;
    private final AlertDialog dialog;

    SortOptionClickListener1(SortOptionsTouchListener ownerListener, RadioButton radioButton, RadioButton radioButton1, RadioButton radioButton2, AlertDialog dialog) {
        this.ownerListener = ownerListener;
        this.radioButton = radioButton;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (GalleryView.columnCount == 1)
            radioButton.setChecked(false);
        if (GalleryView.columnCount == 5)
            radioButton1.setChecked(false);
        if (GalleryView.columnCount == 6)
            radioButton2.setChecked(false);
        GalleryView.columnCount = 2;
        // The open document keeps its entry: selectedDocument follows it to its new place.
        PhotoItem open = GalleryView.documentList.get(GalleryView.selectedDocument);
        Collections.sort(GalleryView.documentList, new DateComparator());
        GalleryView.selectedDocument = GalleryView.documentList.indexOf(open);
        GalleryView.documentAdapter.notifyDataSetChanged();
        dialog.cancel();
    }
}
