/*
 * Touch handler on DocumentsActivity's new-document button. Press highlights it; release restores
 * black and shows a name dialog prefilled with a default that is free inside
 * Documents/<currentFolderName>/. OK hands the EditText to NewDocumentConfirmListener, which does
 * the checking and creation, and Cancel goes to NewDocumentCancelListener. The default name is
 * only a suggestion, so the confirm step still checks for clashes.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.photomyne.albumscanner.R;

import java.io.File;

class NewDocumentTouchListener implements View.OnTouchListener {
    final DocumentsActivity activity;

    NewDocumentTouchListener(DocumentsActivity documentsActivity) {
        this.activity = documentsActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            // Any other action returns false, so it is not consumed.
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                // Black restores the idle background.
                view.setBackgroundColor(Color.BLACK);
                // Inflating with a null parent gives the dialog its own content view, from which
                // nameField is taken.
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.newdocumentname, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.helpNewDocumentName);
                builder.setView(dialogView);
                EditText nameField = dialogView.findViewById(R.id.newDocNameET);
                // The first candidate is plain New Document inside the current folder.
                File folder = new File((new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/Documents/").append(DocumentsActivity.currentFolderName).append("/").append("New Document").append("/").toString());
                String suggestedName = "New Document";

                // Number the default name until its folder is missing or empty
                for (int index = 1; folder.exists() && (folder.listFiles()).length > 0; ++index) {
                    // With New Document and New Document(1) holding files, the second pass picks
                    // New Document(2); a folder that exists but is empty is also accepted.
                    suggestedName = (new StringBuilder("New Document")).append("(").append(Integer.toString(index)).append(")").toString();
                    (new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/Documents/").append(DocumentsActivity.currentFolderName).append("/").append(suggestedName).append("/").toString();
                    folder = new File((new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/Documents/").append(DocumentsActivity.currentFolderName).append("/").append(suggestedName).toString());
                }

                nameField.setText(suggestedName);
                // Passing nameField, not suggestedName, lets the confirm listener read the user's
                // final edit at click time.
                builder.setPositiveButton(R.string.Ok, new NewDocumentConfirmListener(this, nameField));
                builder.setNegativeButton(R.string.Cancel, new NewDocumentCancelListener(this));
                builder.show();
                break;
            default:
                handled = false;
        }
        return handled;
    }
}
