/*
 * Drives the folders screen's delete button as a two-step toggle on FoldersActivity.isActive. With
 * isActive true and folders present, a release enters selection mode: edit buttons hide,
 * selections clear, a hint toast shows and isActive becomes false. A later release with isActive
 * false opens a confirmation dialog whose Yes and Cancel buttons go to
 * DeleteFoldersConfirmListener and DeleteCancelListener. With an empty list a toast explains there
 * is nothing to delete.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

class DeleteFolderTouchListener implements View.OnTouchListener{
    final FoldersActivity owner;

    DeleteFolderTouchListener(FoldersActivity owner) {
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

                // This test comes before the branch that sets isActive to false, so the release
                // that enters selection mode does not also open the dialog in the same call.
                if(!owner.isActive && owner.folderAdapter.items.size()>0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                    builder.setTitle(R.string.helpDeleteSelectDoc);
                    DialogInterface.OnClickListener confirmDeleteListener = new DeleteFoldersConfirmListener(this);

                    // listener that handles user dismiss
                    DialogInterface.OnClickListener dismissClickListener = new DeleteCancelListener(this);

                    builder.setPositiveButton(R.string.Yes, confirmDeleteListener);
                    builder.setNegativeButton(R.string.Cancel, dismissClickListener);

                    builder.show();
                }


                // Entering selection mode: selections start cleared so the user picks folders from
                // scratch before the next release asks for confirmation.
                if(owner.isActive && owner.folderAdapter.items.size()>0) {
                    owner.hideEditButtons();
                    for (int i = 0; i < owner.folderAdapter.items.size(); i++) {
                        ((FolderItem) owner.folderAdapter.getItem(i)).setSelected(false);
                    }
                    Toast saveToast = Toast.makeText(owner.currentActivity, R.string.messageSelectDocToDelete, Toast.LENGTH_SHORT);
                    saveToast.setGravity(Gravity.CENTER, 0, 0);
                    saveToast.show();
                    owner.isActive = false;
                    owner.folderAdapter.notifyDataSetChanged();
                }
                // isActive true with an empty list only shows a toast; the flag is left unchanged.
                if(owner.isActive && owner.folderAdapter.items.size()==0) {
                    Toast saveToast = Toast.makeText(owner.currentActivity, R.string.messageNothingToDelete, Toast.LENGTH_SHORT);
                    saveToast.setGravity(Gravity.CENTER, 0, 0);
                    saveToast.show();
                }
                // isActive false with an empty list shows a toast and sets isActive back to true,
                // leaving selection mode.
                if(!owner.isActive && owner.folderAdapter.items.size()==0) {
                    Toast saveToast = Toast.makeText(owner.currentActivity, R.string.messageEmptyDocList, Toast.LENGTH_SHORT);
                    saveToast.setGravity(Gravity.CENTER, 0, 0);
                    saveToast.show();
                    owner.isActive = true;
                }
                return true;
            }

        }
        return false;
    }
}
