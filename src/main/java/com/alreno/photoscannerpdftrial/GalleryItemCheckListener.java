/*
 * Checkbox listener on a document row: it stores the new checked state in the row's tagged item
 * and, outside normal mode, shows the delete button if any document is selected and hides it
 * otherwise.
 */
package com.alreno.photoscannerpdftrial;

import android.widget.CompoundButton;

class GalleryItemCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final GalleryListViewHolder holder;
    final DocumentRefresher adapter;

    GalleryItemCheckListener(DocumentRefresher googleRefresher, GalleryListViewHolder holder) {
        this.adapter = googleRefresher;
        this.holder = holder;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


        ((PhotoItem) this.holder.checkBox.getTag()).setSelected(buttonView.isChecked());
        if (!DocumentsActivity.normalMode) {


            // The scan stops at the first selected item it finds; an empty list leaves b false and
            // hides the button.
            boolean b = false;
            int i = 0;
            while (i < GalleryView.documentAdapter.items.size() && !b) {
                b = ((PhotoItem) GalleryView.documentAdapter.getItem(i)).isSelected();
                i++;
            }
            if (b) {
                DocumentsActivity.showDeleteButton();
                return;
            }
            DocumentsActivity.hideDeleteButton();
        }

    }
}
