package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights a row while pressed. A release opens the document in normal mode and otherwise
 * toggles its selection.
 */
class GalleryItemTouchListener implements View.OnTouchListener {
    private final GalleryListViewHolder holder;
    final DocumentRefresher adapter;
    private final int position;

    GalleryItemTouchListener(DocumentRefresher googleRefresher, int position, GalleryListViewHolder holder) {
        this.adapter = googleRefresher;
        this.position = position;
        this.holder = holder;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Codes are MotionEvent actions: 0 down, 1 up, 2 move, 3 cancel, and 7–10 hover and
        // scroll. Returning true on down is what lets the up arrive.
        switch (event.getAction()) {
            case 0:
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            case 1:
                v.setBackgroundColor(0);
                if (DocumentsActivity.normalMode) {
                    // Loads the item at the position captured when the row was bound.
                    new DocumentLoadTask(this.adapter).execute(new Integer[]{Integer.valueOf(this.position)});
                    return true;
                } else if (!this.holder.checkBox.isChecked()) {
                    PhotoItem item = (PhotoItem) this.holder.checkBox.getTag();
                    item.setSelected(true);
                    this.holder.checkBox.setChecked(true);
                    return true;
                } else {
                    PhotoItem item2 = (PhotoItem) this.holder.checkBox.getTag();
                    item2.setSelected(false);
                    this.holder.checkBox.setChecked(false);
                    return true;
                }
            case 2:
                v.setBackgroundColor(0);
                return true;
            case 3:
                v.setBackgroundColor(0);
                return true;
            case 7:
                v.setBackgroundColor(0);
                return true;
            case 8:
                v.setBackgroundColor(0);
                return true;
            case 9:
                v.setBackgroundColor(0);
                return true;
            case 10:
                v.setBackgroundColor(0);
                return true;
            default:
                return false;
        }
    }
}
