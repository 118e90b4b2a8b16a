/*
 * Touch handler for the folders screen's select/back button. A press highlights it. On release
 * with selection mode on (isActive false), it leaves that mode: isActive becomes true, edit
 * buttons return, every selection is cleared and the list refreshes. With selection mode off, the
 * release finishes the current activity instead.
 */
package com.alreno.photoscannerpdftrial;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class FolderSelectTouchListener implements View.OnTouchListener{
    final FoldersActivity owner;

    FolderSelectTouchListener(FoldersActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                view.setBackgroundColor(Color.parseColor("#33B5E5"));

                return true;
            }
            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(Color.BLACK);
                if (!owner.isActive){
                    owner.isActive = true;
                    owner.showEditButtons();
                    for (int i = 0; i < owner.folderAdapter.items.size(); i++){
                        ((FolderItem) owner.folderAdapter.getItem(i)).setSelected(false);
                    }
                    owner.folderAdapter.notifyDataSetChanged();
                }else {
                    owner.currentActivity.finish();
                }
                return true;
            }

        }
        return false;
    }
}
