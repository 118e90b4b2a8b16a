/*
 * Handles OK in the new-document dialog opened from DocumentsActivity. It lists the subfolders of
 * Documents/<currentFolderName>/ and answers a typed name that matches one of them with an alert;
 * an empty name does nothing. Any other name gets its document folder plus a matching folder under
 * originalFolderName, and a PhotoItem appended to the shared adapter, which is then selected
 * before DocumentsActivity is finished.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.io.File;
import java.util.Date;

class NewDocumentConfirmListener implements DialogInterface.OnClickListener {
    private final EditText nameField;
    final NewDocumentTouchListener parent;

    NewDocumentConfirmListener(NewDocumentTouchListener newDocumentTouchListener, EditText editText) {
        this.parent = newDocumentTouchListener;
        this.nameField = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        String name = this.nameField.getText().toString();
        File folder = new File((new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/Documents/").append(DocumentsActivity.currentFolderName).append("/").toString());
        DirectoryFileFilter2 filter = new DirectoryFileFilter2(this);
        // Only directories pass DirectoryFileFilter2, so a plain file with the typed name does not
        // count as a clash.
        File[] directories = folder.listFiles(filter);
        boolean isNewName = true;

        for (int i = 0; i < directories.length; ++i) {
            // contentEquals compares exactly, so New and new are different names.
            if (directories[i].getName().contentEquals(name)) {
                isNewName = false;
            }
        }

        // An empty name returns after the scan with no folder, item or message.
        if (name.isEmpty()) {
            return;
        }

        if (isNewName) {
            try {
                GalleryView.documentName = this.nameField.getText().toString();
                GalleryView.documentPath = new StringBuilder(String.valueOf(GalleryView.imageSaveRoot)).append("/").append(GalleryView.hiddenFolderName).append("/Documents/").append(DocumentsActivity.currentFolderName).append("/").append(GalleryView.documentName).append("/").toString();

                GalleryView.documentDir = new File(GalleryView.documentPath);
                if (!GalleryView.documentDir.exists()) {
                    GalleryView.documentDir.mkdirs();
                }

                GalleryView.pageCount = 0;
                GalleryView.pageList.clear();
                TextView title = MainScreen.galleryView.findViewById(R.id.topOfDocsView);
                title.setText(GalleryView.documentName);
                // savePagesPath mirrors the document path with originalFolderName in place of
                // Documents: hiddenFolderName/Documents/Work/Notes/ pairs with
                // hiddenFolderName/<originalFolderName>/Work/Notes/.
                GalleryView.savePagesPath = (new StringBuilder(String.valueOf(GalleryView.imageSaveRoot))).append("/").append(GalleryView.hiddenFolderName).append("/").append(GalleryView.originalFolderName).append("/").append(DocumentsActivity.currentFolderName).append("/").append(GalleryView.documentName).append("/").toString();
                GalleryView.savePagesDir = new File(GalleryView.savePagesPath);

                if (!GalleryView.savePagesDir.exists()) {
                    GalleryView.savePagesDir.mkdirs();
                }

                // The folder's lastModified time, read just after mkdirs, supplies both the date
                // text and the Date of the new item.
                GalleryView.documentAdapter.items.add(new PhotoItem(GalleryView.documentName, null, (new Date(GalleryView.documentDir.lastModified())).toString(), new Date(GalleryView.documentDir.lastModified()), 0, DocumentsActivity.currentFolderName));

                GalleryView.documentAdapter.notifyDataSetChanged();
                // Set after the add, so it indexes the new last item.
                GalleryView.selectedDocument = GalleryView.documentAdapter.items.size() - 1;
                DocumentsActivity.normalMode = true;
                // Finishing the activity closes it, and updateGalleryVisibility still runs
                // afterwards because finish does not stop this method.
                DocumentsActivity.instance.finish();

                DocumentRefresher.updateGalleryVisibility();
            } catch (NumberFormatException e) {
                System.out.println((new StringBuilder("Could not parse ")).append(e).toString());
            }
        } else {
            // The alert is built on the activity instance; its OK button only dismisses it, and
            // the name dialog, already closed by this click, is not reopened.
            AlertDialog.Builder builder = new AlertDialog.Builder(DocumentsActivity.instance);
            builder.setMessage((new StringBuilder("Folder ")).append(this.nameField.getText().toString()).append(" already exists! Please try different name").toString());
            builder.setPositiveButton(R.string.Ok, new DuplicateNameDismissListener(this));
            builder.show();
        }
    }
}
