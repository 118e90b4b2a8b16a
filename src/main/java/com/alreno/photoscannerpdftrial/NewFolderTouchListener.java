/*
 * Touch handler for the new-folder button. A press highlights it; a release restores black and
 * opens a dialog whose name field is prefilled with the first default name not already present on
 * disk under Documents. OK goes to NewFolderConfirmListener with that field and Cancel to
 * NewFolderCancelListener, so nothing is created until OK is pressed.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.photomyne.albumscanner.R;

import java.io.File;

class NewFolderTouchListener implements View.OnTouchListener {
    final FoldersActivity owner;

    NewFolderTouchListener(FoldersActivity owner) {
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

                LayoutInflater inflater = LayoutInflater.from(view.getContext());

                // Inflated with a null parent, so layout parameters on the layout's root element
                // are not applied from a parent here.
                final View filterView = inflater.inflate(R.layout.newdocumentname, null);

                // build new folder name dialog
                AlertDialog.Builder filterDialog = new AlertDialog.Builder(view.getContext());
                filterDialog.setTitle(R.string.helpNewDocumentName);
                filterDialog.setView(filterView);

                EditText newDocNameEditText = (EditText) filterView.findViewById(R.id.newDocNameET);

                String path = GalleryView.imageSaveRoot +
                        "/" + GalleryView.hiddenFolderName +
                        "/Documents" +
                        "/" + "New Folder" +
                        "/";
                File folder = new File(path);
                // Example: if "New Folder" and "New Folder(1)" exist, the loop tries (1), then
                // (2), and prefills "New Folder(2)".
                int i = 1;
                String folderName = "New Folder";
                // find the first folder name that is not taken yet
                while (folder.exists()){
                    folderName = "New Folder"+"("+ Integer.toString(i) + ")";
                    path = GalleryView.imageSaveRoot +
                            "/" + GalleryView.hiddenFolderName +
                            "/Documents" +
                            "/" + folderName +
                            "/";
                    folder = new File(path);
                    i++;
                }
                // The user may edit this prefill; duplicate names are checked later by the confirm
                // listener.
                newDocNameEditText.setText(folderName);

                // listener that creates the folder
                DialogInterface.OnClickListener filterConfirmListener = new NewFolderConfirmListener(this, newDocNameEditText);

                // listener that handles user dismiss
                DialogInterface.OnClickListener dismissClickListener = new NewFolderCancelListener(this);

                filterDialog.setPositiveButton(R.string.Ok, filterConfirmListener);
                filterDialog.setNegativeButton(R.string.Cancel, dismissClickListener);

                filterDialog.show();

                return true;
            }

        }
        return false;
    }
}
