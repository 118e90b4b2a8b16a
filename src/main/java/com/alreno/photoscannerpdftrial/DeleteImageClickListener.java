/*
 * Deletes one page after the user confirms, then closes the gap it leaves. It removes the page
 * image, its thumbnail and its saved original, and drops the entry from the list. It renames every
 * later page, thumbnail and original down by one index. Finally it updates the page adapter, the
 * static page count and the selected document's count and cover thumbnail. File names are built
 * from three-digit indexes, so a list index and a file name stay in step.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

class DeleteImageClickListener implements DialogInterface.OnClickListener {
    private final ArrayList items;
    final GalleryView view;
    private final int position;
    private final ScanPage item;

    DeleteImageClickListener(GalleryView view, ScanPage item, int position, ArrayList items) {
        this.view=view;
        this.item=item;
        this.position=position;
        this.items=items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            File imageFileToDelete = new File(item.getPath());
            File imageFileToDeleteTh = new File(item.getThumbPath());
            // The saved original is named by position alone, e.g. position 2 gives "002.jpg" under
            // savePagesPath.
            File originalPageFile=new File(GalleryView.savePagesPath + String.format("%03d" + ".jpg", position));
            imageFileToDelete.delete();
            imageFileToDeleteTh.delete();
            originalPageFile.delete();
            // The entry is removed before renumbering, so from here the entry at index i is the
            // one that used to sit at i+1.
            items.remove(position);
            // Renumber the remaining pages and thumbnails so the file names stay contiguous
            for(int i=position;i<items.size();i++){
                File imageFrom=new File(((ScanPage) items.get(i)).getPath());
                // Example: deleting position 1 of 4 pages renames 002.jpg to 001.jpg and then
                // 003.jpg to 002.jpg. Going upward means each target name was freed by the step
                // before.
                File imageTo=new File(GalleryView.documentPath+String.format("%03d"+".jpg",i));
                ((ScanPage) items.get(i)).setPath(GalleryView.documentPath+String.format("%03d"+".jpg",i));
                imageFrom.renameTo(imageTo);

                imageFrom=new File(((ScanPage) items.get(i)).getThumbPath());
                imageTo=new File(GalleryView.documentPath+String.format("th%03d"+".jpg",i));
                ((ScanPage) items.get(i)).setThumbPath(GalleryView.documentPath+String.format("th%03d"+".jpg",i));
                imageFrom.renameTo(imageTo);
                ((ScanPage) items.get(i)).setIndex(i);
            }

            // The saved originals shift the same way, with file i+1 renamed to i, starting at the
            // deleted position.
            for(int i=position;i<items.size();i++){
                originalPageFile=new File(GalleryView.savePagesPath + String.format("%03d" + ".jpg", i + 1));
                originalPageFile.renameTo(new File(GalleryView.savePagesPath + String.format("%03d" + ".jpg", i)));
            }

            GalleryView.pageAdapter.notifyDataSetChanged();
            // The count is read from the list after removal, so it is one less than before.
            GalleryView.pageCount = items.size();

            // With no pages left, the hello screen is shown again.
            if(GalleryView.pageCount==0){
                GalleryView.helloScreenView.setVisibility(View.VISIBLE);
            }

            // The selected document records the new page count, and its cover becomes the last
            // page's thumbnail. For example, 3 pages give th002.jpg; with none left the cover is
            // null.
            GalleryView.documentAdapter.getItem(GalleryView.selectedDocument).setPosition(GalleryView.pageCount);
            if (GalleryView.pageCount > 0) {
                GalleryView.documentAdapter.getItem(GalleryView.selectedDocument).setImagePath(GalleryView.documentPath + String.format("th%03d" + ".jpg", (GalleryView.pageCount - 1)));
            } else
                GalleryView.documentAdapter.getItem(GalleryView.selectedDocument).setImagePath(null);
            // Click handling on the gallery is turned back on once the delete is done.
            view.listenerEnabled=true;
        } catch(NumberFormatException nfe) {
            // Only NumberFormatException is caught and printed; any other exception leaves the
            // method.
            System.out.println("Could not parse " + nfe);
        }
    }
}
