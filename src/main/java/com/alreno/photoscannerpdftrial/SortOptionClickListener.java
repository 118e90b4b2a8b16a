/*
 * Sort option handler: it unchecks the radio button tied to the current column count and sets the
 * count to 1. It then sorts the document list with the date comparator in reverse order, keeps the
 * open document selected, refreshes the adapter and closes the dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import java.util.Collections;

class SortOptionClickListener implements View.OnClickListener {
    private final RadioButton radioButton;
    private final RadioButton radioButton1;
    private final RadioButton radioButton2;
    private final AlertDialog dialog;
    final SortOptionsTouchListener listener;

    SortOptionClickListener(final SortOptionsTouchListener listener, RadioButton radioButton, RadioButton radioButton1, RadioButton radioButton2, AlertDialog alertDialog) {
        this.listener = listener;
        this.radioButton = radioButton;
        this.radioButton1 = radioButton1;
        this.radioButton2 = radioButton2;
        this.dialog = alertDialog;
    }

    public void onClick(View v) {
        // Counts 2, 5 and 6 each map to one of the three buttons; any other count unchecks none of
        // them.
        if (GalleryView.columnCount == 2) {
            this.radioButton.setChecked(false);
        }
        if (GalleryView.columnCount == 5) {

            this.radioButton1.setChecked(false);
        }
        if (GalleryView.columnCount == 6) {
            this.radioButton2.setChecked(false);
        }
        GalleryView.columnCount = 1;

        // The open document keeps its entry: selectedDocument follows it to its new place.
        PhotoItem open = GalleryView.selectedDocument >= 0 && GalleryView.selectedDocument < GalleryView.documentList.size()
                ? GalleryView.documentList.get(GalleryView.selectedDocument) : null;
        // Sorting and then reversing yields the comparator's descending order; items that compare
        // equal end up in reverse of their sorted order.
        Collections.sort(GalleryView.documentList, new DateComparator());
        Collections.reverse(GalleryView.documentList);
        // E.g. the open document at index 0 that sorts last among 4 moves selectedDocument to 3.
        if (open != null) {
            GalleryView.selectedDocument = GalleryView.documentList.indexOf(open);
        }
        // The adapter is refreshed before the dialog is cancelled, so the list already shows the
        // new order.
        GalleryView.documentAdapter.notifyDataSetChanged();
        this.dialog.cancel();
    }
}
