/*
 * Applies the name typed in the rename dialog. renameDocument, also used by RenameConfirmListener,
 * treats an empty or unchanged name as done. It returns false for a taken name or a failed folder
 * rename, so onClick reopens the dialog. Otherwise it renames the folders on disk, then rebuilds
 * the static paths, page paths, list entry and title.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.photomyne.albumscanner.R;

import java.io.File;

/**
 * OK of the rename dialog. A free name renames the document folder and its originals folder and
 * updates the page paths, the title and the document list entry; a taken name shows a toast and
 * opens the dialog again.
 */
class RenameDocumentConfirmListener implements DialogInterface.OnClickListener {
    final GalleryView gallery;
    final EditText input;
    final String oldName;
    final int title;

    RenameDocumentConfirmListener(GalleryView gallery, EditText input, String oldName, int title) {
        this.gallery = gallery;
        this.input = input;
        this.oldName = oldName;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Input is trimmed here; the stored title resource makes the reopened dialog look like the
        // first one.
        if (!renameDocument(gallery, input.getText().toString().trim()))
            gallery.showRenameDialogWithTitle(title);
    }

    /**
     * Returns false when the name is taken by another document of the current folder.
     */
    static boolean renameDocument(GalleryView gallery, String newName) {
        // An empty or unchanged name counts as success, so the dialog is not reopened and nothing
        // changes on disk.
        if (newName.length() == 0 || newName.contentEquals(GalleryView.documentName))
            return true;
        if (!gallery.isNameFree(newName)) {
            gallery.showToast(R.string.messageAlreadyUsing, Gravity.CENTER, Toast.LENGTH_SHORT);
            return false;
        }
        File newDir = new File(GalleryView.documentDir.getParentFile(), newName);
        // A failed folder rename also returns false, so onClick reopens the dialog even though no
        // toast was shown.
        if (!GalleryView.documentDir.renameTo(newDir))
            return false;
        // The static paths change only after the rename succeeds, so they never point at a folder
        // that was not moved.
        GalleryView.documentDir = newDir;
        GalleryView.documentPath = newDir.getPath() + "/";

        File oldSaveDir = new File(GalleryView.savePagesPath);
        File newSaveDir = new File(oldSaveDir.getParentFile(), newName);
        // If the originals folder does not exist, nothing is renamed, but savePagesDir and
        // savePagesPath still take the new name.
        if (oldSaveDir.exists())
            oldSaveDir.renameTo(newSaveDir);
        GalleryView.savePagesDir = newSaveDir;
        GalleryView.savePagesPath = newSaveDir.getPath() + "/";

        GalleryView.documentName = newName;
        for (int j = 0; j < GalleryView.pageList.size(); j++) {
            // Paths are rebuilt from each page's position: page 3 of "Trip" becomes Trip/003.jpg
            // with thumbnail Trip/th003.jpg.
            GalleryView.pageList.get(j).setPath(GalleryView.documentPath + String.format("%03d.jpg", j));
            GalleryView.pageList.get(j).setThumbPath(GalleryView.documentPath + String.format("th%03d.jpg", j));
        }
        PhotoItem item = GalleryView.documentAdapter.items.get(GalleryView.selectedDocument);
        item.setName(newName);
        // The list entry shows the last page's thumbnail: with pageCount 4 that is th003.jpg. An
        // empty document keeps its old image path.
        if (GalleryView.pageCount > 0)
            item.setImagePath(GalleryView.documentPath + String.format("th%03d.jpg", GalleryView.pageCount - 1));
        GalleryView.documentAdapter.notifyDataSetChanged();
        TextView titleView = (TextView) gallery.findViewById(R.id.topOfDocsView);
        // The title view may not be present in the current layout.
        if (titleView != null)
            titleView.setText(newName);
        gallery.hasChanges = true;
        return true;
    }
}
