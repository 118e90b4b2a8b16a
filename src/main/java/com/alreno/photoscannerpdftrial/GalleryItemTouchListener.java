/*
 * Touch handler on a document row that highlights the row on press and, on release, either loads
 * that row's document or toggles its selection. The position captured at bind time goes to
 * DocumentLoadTask, while in selection mode the item comes from the checkbox tag, and setChecked
 * also fires GalleryItemCheckListener.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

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
        // Returning true on down is what lets the up arrive.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press colour is applied on down and cleared to 0, fully transparent, on
                // every other handled action.
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                return true;
            case MotionEvent.ACTION_UP:
                v.setBackgroundColor(0);
                if (DocumentsActivity.normalMode) {
                    // In normal mode a release starts loading this row's document in the
                    // background; the task shows the progress dialog before its work begins.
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
            // Move, cancel, hover and scroll only clear the highlight, so a drag unhighlights the
            // row while a later up still acts.
            case MotionEvent.ACTION_MOVE:
                v.setBackgroundColor(0);
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(0);
                return true;
            case MotionEvent.ACTION_HOVER_MOVE:
                v.setBackgroundColor(0);
                return true;
            case MotionEvent.ACTION_SCROLL:
                v.setBackgroundColor(0);
                return true;
            case MotionEvent.ACTION_HOVER_ENTER:
                v.setBackgroundColor(0);
                return true;
            case MotionEvent.ACTION_HOVER_EXIT:
                v.setBackgroundColor(0);
                return true;
            // Other actions return false and are left to the view's default handling.
            default:
                return false;
        }
    }
}
