/*
 * Handles OK in the list screen's name dialog by opening the document whose name matches the typed
 * text, or else creating one under imageSaveRoot/hiddenFolderName/<name>/. Both branches write the
 * shared GalleryView state (selectedDocument, documentName, documentPath, documentDir, pageCount,
 * pageList), retitle the gallery header, put DocumentsListView into browse mode, hide the document
 * list and ask DocumentRefresher to update gallery visibility. The isNewName flag links the two
 * halves: a match clears it so the create branch is skipped.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.io.File;

class ListNewDocumentConfirmListener implements DialogInterface.OnClickListener {
    private final EditText nameField;
    final ListNewDocumentTouchListener parent;

    ListNewDocumentConfirmListener(ListNewDocumentTouchListener listNewDocumentTouchListener, EditText editText) {
        this.parent = listNewDocumentTouchListener;
        this.nameField = editText;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        boolean isNewName = true;
        String name = this.nameField.getText().toString();
        String pagePath;

        int pageIndex;
        String thumbPath;

        // With an empty adapter the search is skipped and isNewName stays true, so the typed name
        // is always created.
        if (GalleryView.documentAdapter.items.size() > 0) {
            searchExisting:
            {
                isNewName = true;
                int i = 0;

                while (true) {
                    if (i >= GalleryView.documentAdapter.items.size()) {
                        // The labeled break, taken when i reaches the item count, is the loop's
                        // only exit.
                        break searchExisting;
                    }

                    // An existing document with this name is opened instead of creating a new one
                    if (((PhotoItem) GalleryView.documentAdapter.items.get(i)).getName().contentEquals(name)) {
                        GalleryView.selectedDocument = i;
                        GalleryView.documentName = ((PhotoItem) GalleryView.documentAdapter.items.get(i)).getName();
                        GalleryView.documentPath = new StringBuilder(String.valueOf(GalleryView.imageSaveRoot)).append("/").append(GalleryView.hiddenFolderName).append("/").append(GalleryView.documentName).append("/").toString();
                        GalleryView.documentDir = new File(GalleryView.documentPath);

                        if (!GalleryView.documentDir.exists()) {
                            GalleryView.documentDir.mkdirs();
                        }

                        // Each page is counted as two files, the image and its th-prefixed
                        // thumbnail, so a folder with 6 files gives 3 pages: 000.jpg to 002.jpg
                        // with th000.jpg to th002.jpg.
                        GalleryView.pageCount = (GalleryView.documentDir.listFiles()).length / 2;
                        GalleryView.pageList.clear();

                        for (pageIndex = 0; pageIndex < GalleryView.pageCount; ++pageIndex) {
                            // %03d pads the index to three digits, so page 7 maps to 007.jpg and
                            // th007.jpg.
                            pagePath = (new StringBuilder(String.valueOf(GalleryView.documentPath))).append(String.format("%03d.jpg", new Object[]{Integer.valueOf(pageIndex)})).toString();
                            thumbPath = (new StringBuilder(String.valueOf(GalleryView.documentPath))).append(String.format("th%03d.jpg", new Object[]{Integer.valueOf(pageIndex)})).toString();
                            GalleryView.pageList.add(new ScanPage(pageIndex, pagePath, thumbPath));
                        }

                        GalleryView.pageAdapter.notifyDataSetChanged();

                        for (pageIndex = 0; pageIndex < GalleryView.pageCount; ++pageIndex) {
                            ImageView reconImageView = new ImageView(this.parent.list.getContext());
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Each page is decoded at a quarter of its width and height in the
                            // 2-byte RGB_565 format, so a 4000 by 3000 scan becomes 1000 by 750.
                            options.inSampleSize = 4;
                            options.inPurgeable = true;
                            options.inScaled = true;
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            Bitmap bitmap = BitmapFactory.decodeFile(((ScanPage) GalleryView.pageList.get(pageIndex)).getPath(), options);
                            reconImageView.setImageBitmap(bitmap);
                        }

                        TextView title = MainScreen.galleryView.findViewById(R.id.topOfDocsView);
                        title.setText(GalleryView.documentName);
                        // Browse mode and the hidden list hand the screen over to the opened
                        // document.
                        DocumentsListView.browseMode = true;
                        GalleryView.documentAdapter.notifyDataSetChanged();
                        GalleryView.documentsListView.setVisibility(View.INVISIBLE);
                        isNewName = false;
                        DocumentRefresher.updateGalleryVisibility();
                    }

                    ++i;
                }
            }
        }

        if (isNewName) {
            try {
                GalleryView.documentName = this.nameField.getText().toString();
                GalleryView.documentPath = new StringBuilder(String.valueOf(GalleryView.imageSaveRoot)).append("/").append(GalleryView.hiddenFolderName).append("/").append(GalleryView.documentName).append("/").toString();

                GalleryView.documentDir = new File(GalleryView.documentPath);

                if (!GalleryView.documentDir.exists()) {
                    GalleryView.documentDir.mkdirs();
                }

                // A new document starts with no pages, so entries from the previously open
                // document are cleared.
                GalleryView.pageCount = 0;
                GalleryView.pageList.clear();
                TextView title = MainScreen.galleryView.findViewById(R.id.topOfDocsView);
                title.setText(GalleryView.documentName);
                // The new item carries the date text "today" and is appended at the end of the
                // adapter.
                GalleryView.documentAdapter.items.add(new PhotoItem(GalleryView.documentName, null, "today", 0));
                GalleryView.documentAdapter.notifyDataSetChanged();
                // Read after the add, size minus one is the index of the item just appended; with
                // two earlier documents it is 2.
                GalleryView.selectedDocument = GalleryView.documentAdapter.items.size() - 1;
                DocumentsListView.browseMode = true;
                GalleryView.documentAdapter.notifyDataSetChanged();
                GalleryView.documentsListView.setVisibility(View.INVISIBLE);
                DocumentRefresher.updateGalleryVisibility();
            } catch (NumberFormatException e) {
                System.out.println((new StringBuilder("Could not parse ")).append(e).toString());
            }
        }

    }
}
