/*
 * On release of a button on the documents list, shows a dialog asking for a document name,
 * prefilled with a default that is free under imageSaveRoot/hiddenFolderName. OK goes to
 * ListNewDocumentConfirmListener, which reads the same EditText; Cancel goes to NoOpClickListener.
 * Pressing down only highlights the button.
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

class ListNewDocumentTouchListener implements View.OnTouchListener {
    final DocumentsListView list;

    ListNewDocumentTouchListener(DocumentsListView documentsListView) {
        this.list = documentsListView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setBackgroundColor(Color.parseColor("#33B5E5"));
                break;
            case MotionEvent.ACTION_UP:
                // Black is the idle background.
                view.setBackgroundColor(Color.BLACK);
                // The layout is inflated before the builder uses it so the name field can be found
                // inside it and prefilled before the dialog shows.
                View dialogView = LayoutInflater.from(view.getContext()).inflate(R.layout.newdocumentname, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle(R.string.helpNewDocumentName);
                builder.setView(dialogView);
                EditText nameField = dialogView.findViewById(R.id.newDocNameET);
                File folder = new File((new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/").append("New Document").append("/").toString());
                String suggestedName = "New Document";

                // Number the default name until its folder is missing or empty
                for (int index = 1; folder.exists() && (folder.listFiles()).length > 0; ++index) {
                    // Example: if New Document and New Document(1) both hold files but New
                    // Document(2) is absent or empty, the loop stops with New Document(2) as the
                    // suggestion.
                    suggestedName = (new StringBuilder("New Document")).append("(").append(Integer.toString(index)).append(")").toString();
                    (new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/").append(suggestedName).append("/").toString();
                    folder = new File((new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/").append(suggestedName).toString());
                }

                nameField.setText(suggestedName);
                // The confirm listener keeps a reference to nameField, so it reads whatever the
                // user has typed at click time, not the suggestion.
                builder.setPositiveButton(R.string.Ok, new ListNewDocumentConfirmListener(this, nameField));
                builder.setNegativeButton(R.string.Cancel, new NoOpClickListener(this));
                builder.show();
                break;
            // Moves and other actions return false and are not consumed.
            default:
                handled = false;
        }

        return handled;
    }

}
