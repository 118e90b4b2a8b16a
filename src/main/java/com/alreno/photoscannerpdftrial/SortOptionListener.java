/*
 * Clears the column-count radio button that matches the current GalleryView.columnCount, then sets
 * columnCount to 5. It sorts the gallery's document list with NameComparator, reverses it, and
 * keeps selectedDocument pointing at the same document. Finally it refreshes the adapter and
 * closes the dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import java.util.Collections;

class SortOptionListener implements View.OnClickListener {
    final SortOptionsTouchListener ownerListener;
    private final RadioButton radioButton;
    private final RadioButton radioButton1;
    private final RadioButton radioButton2;
    private final AlertDialog dialog;

    SortOptionListener(SortOptionsTouchListener ownerListener, RadioButton radioButton, RadioButton radioButton1, RadioButton radioButton2, AlertDialog dialog) {
        this.ownerListener = ownerListener;
        this.radioButton = radioButton;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The three checks cover columnCount 1, 2 and 6; any other value unchecks none of the
        // buttons.
        if (GalleryView.columnCount == 1)
            radioButton.setChecked(false);
        if (GalleryView.columnCount == 2)
            radioButton1.setChecked(false);
        if (GalleryView.columnCount == 6)
            radioButton2.setChecked(false);
        GalleryView.columnCount = 5;
        // Reversing after the sort gives the descending order. The adapter is notified only once
        // the list is final.
        // The open document keeps its entry: selectedDocument follows it to its new place.
        PhotoItem open = GalleryView.selectedDocument >= 0 && GalleryView.selectedDocument < GalleryView.documentList.size()
                ? GalleryView.documentList.get(GalleryView.selectedDocument) : null;
        Collections.sort(GalleryView.documentList, new NameComparator());
        Collections.reverse(GalleryView.documentList);
        // indexOf finds the entry by equals. With [A, B, C] and A selected, a result of [C, B, A]
        // moves selectedDocument from 0 to 2. An out-of-range index leaves it unchanged.
        if (open != null)
            GalleryView.selectedDocument = GalleryView.documentList.indexOf(open);
        GalleryView.documentAdapter.notifyDataSetChanged();
        dialog.cancel();
    }
}
