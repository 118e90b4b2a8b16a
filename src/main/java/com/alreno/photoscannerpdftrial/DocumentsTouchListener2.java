/*
 * A touch listener that works as a two-step toggle driven by DocumentsActivity.normalMode. In
 * normal mode a tap clears every selection, hides the edit buttons, shows a hint and enters
 * selection mode. In selection mode a tap opens a confirmation dialog whose Yes runs
 * DeleteConfirmListener2. With an empty list a tap only shows a message, and from selection mode
 * it also returns to normal mode. The background color gives press feedback between the down and
 * up events.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

class DocumentsTouchListener2 implements android.view.View.OnTouchListener {
    final DocumentsActivity activity;

    DocumentsTouchListener2(DocumentsActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        boolean flag = false;
        switch (event.getAction()) {
            // Consuming ACTION_DOWN is needed for the view to receive the later ACTION_UP.
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(Color.parseColor("#33B5E5"));
                flag = true;
                break;
            }

            case MotionEvent.ACTION_UP: {
                v.setBackgroundColor(Color.BLACK);
                // The order of the four checks matters. The dialog check comes before the block
                // that sets normalMode to false, so the tap that enters selection mode cannot also
                // open the dialog.
                if (!DocumentsActivity.normalMode
                        && GalleryView.documentAdapter.items.size() > 0) {
                    AlertDialog.Builder confirm2 = new AlertDialog.Builder(
                            v.getContext());
                    confirm2.setTitle(com.photomyne.albumscanner.R.string.helpDeleteSelectDoc);
                    confirm2.setPositiveButton(com.photomyne.albumscanner.R.string.Yes, new DeleteConfirmListener2(this));
                    confirm2.setNegativeButton(com.photomyne.albumscanner.R.string.Cancel, new ClearSelectionClickListener(this));
                    confirm2.show();
                }

                if (DocumentsActivity.normalMode
                        && GalleryView.documentAdapter.items.size() > 0) {

                    activity.hideEditButtons();
                    // Selection mode always starts with no items checked, whatever was selected
                    // before.
                    for (int j = 0; j < GalleryView.documentAdapter.items.size(); j++)
                        GalleryView.documentAdapter.getItem(j).setSelected(false);
                    Toast toast = Toast.makeText(DocumentsActivity.activity,
                            com.photomyne.albumscanner.R.string.messageSelectDocToDelete,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DocumentsActivity.normalMode = false;
                    GalleryView.documentAdapter.notifyDataSetChanged();
                }

                if (DocumentsActivity.normalMode
                        && GalleryView.documentAdapter.items.size() == 0) {

                    Toast toast = Toast.makeText(DocumentsActivity.activity,
                            com.photomyne.albumscanner.R.string.messageNothingToDelete,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // This comes after the normal-mode empty check, so switching back to normal mode
                // here does not also show the nothing-to-delete message in the same tap.
                if (!DocumentsActivity.normalMode
                        && GalleryView.documentAdapter.items.size() == 0) {
                    Toast toast = Toast.makeText(DocumentsActivity.activity,
                            com.photomyne.albumscanner.R.string.messageEmptyDocList,
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    DocumentsActivity.normalMode = true;
                }
                flag = true;
                break;

            }
        }
        // Actions other than down and up return false and leave the background color as it was.
        return flag;

    }
}
