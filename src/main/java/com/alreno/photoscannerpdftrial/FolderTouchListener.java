/*
 * Handles touches on a folder row: pressing tints the row, and releasing either picks the folder
 * or toggles its checkbox. In picking mode (FoldersActivity.isActive) a release stores the folder
 * name in DocumentsActivity.currentFolderName and under RecentFolderValue in shared preferences,
 * refreshes both adapters, calls createNewDocument, which reads that name, and closes
 * FoldersActivity. Otherwise it flips the FolderItem tagged on the checkbox together with the
 * checkbox, whose change listener then shows or hides the delete button.
 */
package com.alreno.photoscannerpdftrial;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class FolderTouchListener implements View.OnTouchListener{

    private final int position;
    final FolderListAdapter adapter;
    private final ViewHolder holder;

    FolderTouchListener(FolderListAdapter adapter, int position, ViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every action handled below returns true, so returning true on ACTION_DOWN keeps the row
        // receiving the rest of the gesture; unhandled actions return false.
        boolean onTouchFlag = false;

        switch (event.getAction()) {

            //touch down code
            case MotionEvent.ACTION_DOWN: {
                // This is the pressed highlight; every other handled action resets the background
                // to transparent, so moving the finger clears the tint.
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                onTouchFlag = true;
                break;
            }

            //touch up code
            case MotionEvent.ACTION_UP: {
                view.setBackgroundColor(Color.TRANSPARENT);

                // currentFolderName must be assigned before createNewDocument below, because that
                // method builds its paths from it.
                if (FoldersActivity.isActive) {
                    DocumentsActivity.currentFolderName = ((FolderItem)adapter.items.get(position)).getName();

                    SharedPreferences.Editor editorSet = MainScreen.preferences.edit();
                    editorSet.putString("RecentFolderValue", DocumentsActivity.currentFolderName);
                    editorSet.apply();

                    if (DocumentsActivity.topTitleView != null) {
                        DocumentsActivity.topTitleView.setText(DocumentsActivity.currentFolderName);
                    }

                    GalleryView.documentAdapter.notifyDataSetChanged();

                    //sets selected folder to the clicked

                    GalleryView.selectedFolderIndex = position;
                    FoldersActivity.folderAdapter.notifyDataSetChanged();

                    //creates new document in newly selected folder
                    adapter.createNewDocument();

                    //closes folders activity
                    FoldersActivity.currentActivity.finish();

                }

                //if checkbox list is not active
                else {

                    // The item is taken from the checkbox tag, which getView refreshes when a row
                    // is reused, instead of from position.
                    FolderItem current = (FolderItem) holder.checkBox.getTag();

                    //sets inverse checked state of checkbox and its item state
                    if (!holder.checkBox.isChecked()) {
                        // The item is set first, so the FolderCheckListener fired by setChecked
                        // stores the same value and then updates the delete button.
                        current.setSelected(true);
                        holder.checkBox.setChecked(true);
                    } else {
                        current.setSelected(false);
                        holder.checkBox.setChecked(false);
                    }
                }

                onTouchFlag = true;
                break;
            }
            //touch move code
            case MotionEvent.ACTION_MOVE: {
                view.setBackgroundColor(Color.TRANSPARENT);
                onTouchFlag = true;
                break;
            }

            //touch cancel code
            case MotionEvent.ACTION_CANCEL: {
                view.setBackgroundColor(Color.TRANSPARENT);
                onTouchFlag = true;
                break;
            }

            case MotionEvent.ACTION_SCROLL:{
                view.setBackgroundColor(Color.TRANSPARENT);
                onTouchFlag = true;
                break;
            }

            case MotionEvent.ACTION_HOVER_MOVE:{
                view.setBackgroundColor(Color.TRANSPARENT);
                onTouchFlag = true;
                break;
            }

            case MotionEvent.ACTION_HOVER_ENTER:{
                view.setBackgroundColor(Color.TRANSPARENT);
                onTouchFlag = true;
                break;
            }

            case MotionEvent.ACTION_HOVER_EXIT:{
                view.setBackgroundColor(Color.TRANSPARENT);
                onTouchFlag = true;
                break;
            }
        }
        return onTouchFlag;
    }
}
