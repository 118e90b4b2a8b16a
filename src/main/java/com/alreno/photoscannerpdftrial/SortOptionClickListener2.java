/*
 * On click, unchecks the radio button that matches the current GalleryView.columnCount (1, 2 or 5)
 * and records 6 in columnCount. It then re-sorts the shared documentList with NameComparator,
 * keeps selectedDocument on the same entry, refreshes the adapter and closes the dialog.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;

import java.util.Collections;

class SortOptionClickListener2 implements View.OnClickListener {
    final SortOptionsTouchListener owner;    private final RadioButton firstButton;
    private final RadioButton secondButton;
    private final RadioButton thirdButton;
    private final AlertDialog dialog;

    /**
     * The three buttons must be passed in the order that onClick pairs with column counts 1, 2 and
     * 5.
     */
    SortOptionClickListener2(SortOptionsTouchListener sortListener, RadioButton first, RadioButton second, RadioButton third, AlertDialog alertDialog) {
        owner = sortListener;
        firstButton = first;
        secondButton = second;
        thirdButton = third;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // At most one of these three checks can match; any other columnCount unchecks nothing.
        if (GalleryView.columnCount == 1) {
            firstButton.setChecked(false);
        }

        if (GalleryView.columnCount == 2) {
            secondButton.setChecked(false);
        }

        if (GalleryView.columnCount == 5) {
            thirdButton.setChecked(false);
        }

        GalleryView.columnCount = 6;
        // The shared list is sorted in place, so the adapter must be notified to redraw in the new
        // order.
        // The open document keeps its entry: selectedDocument follows it to its new place.
        PhotoItem open = GalleryView.selectedDocument >= 0 && GalleryView.selectedDocument < GalleryView.documentList.size()
                ? GalleryView.documentList.get(GalleryView.selectedDocument) : null;
        // The entry is captured before sorting because the sort can move it. indexOf then finds it
        // by equals, taking the first match if it appears twice. A negative or out-of-range
        // selectedDocument leaves the index untouched.
        Collections.sort(GalleryView.documentList, new NameComparator());
        if (open != null) {
            GalleryView.selectedDocument = GalleryView.documentList.indexOf(open);
        }
        GalleryView.documentAdapter.notifyDataSetChanged();
        // The dialog closes only after the list has been re-sorted and the adapter told.
        dialog.cancel();
    }
}
