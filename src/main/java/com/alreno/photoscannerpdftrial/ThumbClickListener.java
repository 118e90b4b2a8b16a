/*
 * Handles a thumbnail click while the edit-mode view is hidden. With customGalleryView visible,
 * the page held in previewHolder is taken from its list position p and reinserted at the clicked
 * page's index r. The page files in documentPath and savePagesPath are then renamed so each
 * three-digit file number matches its page's new position, and the overlay is hidden. Otherwise
 * the click shows progress and runs ButtonsUpdateTask; either way currentPage becomes the clicked
 * page's index.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;

import java.io.File;

class ThumbClickListener implements View.OnClickListener {
    final GalleryAdapter adapter;
    private final ScanPage item;

    ThumbClickListener(GalleryAdapter adapter, ScanPage item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View c) {
        // Set before the edit-mode check, so every click sets it, even one that does nothing else.
        MainScreen.exitArmed = true;
        if (MainScreen.editModeView.getVisibility() != View.VISIBLE) {
            c.getId();

            // r is used below directly as a list position, so page indexes are expected to equal
            // positions; the renaming below restores that for every page it touches.
            int p = adapter.gallery.previewHolder.position;
            int r = item.getIndex();
            GalleryView.currentPage = item.getIndex();

            if (adapter.gallery.customGalleryView.getVisibility() == View.VISIBLE) {
                // Clicking the page already chosen skips the move but still hides the overlay.
                if (p != r) {

                    int i_re = ((ScanPage) adapter.items.get(adapter.gallery.previewHolder.position)).getIndex();
                    String path_re = ((ScanPage) adapter.items.get(adapter.gallery.previewHolder.position)).getPath();
                    String thumbpath_re = ((ScanPage) adapter.items.get(adapter.gallery.previewHolder.position)).getThumbPath();
                    // Removing first shifts later entries back one place: with p 4 and r 1, list A
                    // B C D E becomes A E B C D; with p 1 and r 4 it becomes A C D E B.
                    ScanPage new_elem = new ScanPage(i_re, path_re, thumbpath_re);
                    adapter.items.remove(adapter.gallery.previewHolder.position);
                    adapter.items.add(r, new_elem);

                    // p = where, r = to
                    if (p > r) {
                        // The moved page's image and thumbnail go to temp names for slot r first,
                        // giving up their current names for the pages that shift one slot later.
                        String name_old_0 = ((ScanPage) adapter.items.get(r)).getPath();
                        File from_to_0 = new File(name_old_0);
                        File from_temp = new File(GalleryView.documentPath + String.format("temp%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setPath(GalleryView.documentPath + String.format("temp%03d.jpg", r));
                        from_to_0.renameTo(from_temp);

                        String name_old_1 = ((ScanPage) adapter.items.get(r)).getThumbPath();
                        File from_to_1 = new File(name_old_1);
                        File from_temp_1 = new File(GalleryView.documentPath + String.format("tempth%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setThumbPath(GalleryView.documentPath + String.format("tempth%03d.jpg", r));
                        from_to_1.renameTo(from_temp_1);

                        // With p 4 and r 1, saved 001.jpg becomes temp001.jpg and 004.jpg becomes
                        // 001.jpg.
                        File pages_old_2 = new File(GalleryView.savePagesPath + String.format("%03d.jpg", r));
                        File kawo_right = new File(GalleryView.savePagesPath + String.format("temp%03d.jpg", r));
                        pages_old_2.renameTo(kawo_right);

                        File pages_old_22 = new File(GalleryView.savePagesPath + String.format("%03d.jpg", p));
                        File kawo_right_2 = new File(GalleryView.savePagesPath + String.format("%03d.jpg", r));
                        pages_old_22.renameTo(kawo_right_2);

                        ((ScanPage) adapter.items.get(r)).setIndex(r);

                        // Each page now at t came from t-1 and takes t's names and index. Going
                        // from p downward means each step, when files are named by slot, takes
                        // names the step before gave up, starting with p's names freed by the
                        // moved page.
                        for (int t = p; t >= r + 1; t--) {
                            String name_old = ((ScanPage) adapter.items.get(t)).getPath();
                            File from_to = new File(name_old);
                            File to_from = new File(GalleryView.documentPath + String.format("%03d.jpg", t));
                            ((ScanPage) adapter.items.get(t)).setPath(GalleryView.documentPath + String.format("%03d.jpg", t));
                            from_to.renameTo(to_from);

                            String index = ((ScanPage) adapter.items.get(t)).getThumbPath();
                            File fromThumb = new File(index);
                            File toThumb = new File(GalleryView.documentPath + String.format("th%03d.jpg", t));
                            ((ScanPage) adapter.items.get(t)).setThumbPath(GalleryView.documentPath + String.format("th%03d.jpg", t));
                            fromThumb.renameTo(toThumb);

                            ((ScanPage) adapter.items.get(t)).setIndex(t);
                        }

                        // shift the saved page files one slot up
                        for (int t = p - 1; t >= r + 1; t--) {
                            // Highest slot first so no file lands on one not yet moved: with p 4
                            // and r 1 this renames 003 to 004, then 002 to 003, and 004 is free
                            // since its file went to 001.
                            File from_to = new File(GalleryView.savePagesPath + String.format("%03d.jpg", t));
                            File to_from = new File(GalleryView.savePagesPath + String.format("%03d.jpg", t + 1));
                            from_to.renameTo(to_from);
                        }

                        // Slot r's names are free because the page that was at r moved to r+1.
                        String dip = ((ScanPage) adapter.items.get(r)).getPath();
                        File from = new File(dip);
                        File to = new File(GalleryView.documentPath + String.format("%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setPath(GalleryView.documentPath + String.format("%03d.jpg", r));
                        from.renameTo(to);

                        String dip_th = ((ScanPage) adapter.items.get(r)).getThumbPath();
                        File from_th = new File(dip_th);
                        File to_th = new File(GalleryView.documentPath + String.format("th%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setThumbPath(GalleryView.documentPath + String.format("th%03d.jpg", r));
                        from_th.renameTo(to_th);

                        // The parked file lands at r+1, so with p 4 and r 1 the saved slots 001 to
                        // 004 now hold the old 004, 001, 002 and 003.
                        File fio_r = new File(GalleryView.savePagesPath + String.format("temp%03d.jpg", r));
                        File fia_r = new File(GalleryView.savePagesPath + String.format("%03d.jpg", r + 1));
                        fio_r.renameTo(fia_r);

                        ((ScanPage) adapter.items.get(r)).loadBitmap(GalleryView.thumbWidthPx, GalleryView.thumbHeightPx);
                    }


                    // Moving a page later mirrors the branch above, with the pages in between
                    // shifting one slot earlier.
                    if (p < r) {
                        String name_old_0 = ((ScanPage) adapter.items.get(r)).getPath();
                        File from_to_0 = new File(name_old_0);
                        File from_temp = new File(GalleryView.documentPath + String.format("temp%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setPath(GalleryView.documentPath + String.format("temp%03d.jpg", r));
                        from_to_0.renameTo(from_temp);

                        String name_old_1 = ((ScanPage) adapter.items.get(r)).getThumbPath();
                        File from_to_1 = new File(name_old_1);
                        File from_temp_1 = new File(GalleryView.documentPath + String.format("tempth%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setThumbPath(GalleryView.documentPath + String.format("tempth%03d.jpg", r));
                        from_to_1.renameTo(from_temp_1);

                        ((ScanPage) adapter.items.get(r)).setIndex(r);

                        // With p 1 and r 4, saved 004.jpg becomes temp004.jpg and 001.jpg becomes
                        // 004.jpg.
                        File pages_old_2 = new File(GalleryView.savePagesPath + String.format("%03d.jpg", r));
                        File kawo_right = new File(GalleryView.savePagesPath + String.format("temp%03d.jpg", r));
                        pages_old_2.renameTo(kawo_right);

                        File pages_old_22 = new File(GalleryView.savePagesPath + String.format("%03d.jpg", p));
                        File kawo_right_2 = new File(GalleryView.savePagesPath + String.format("%03d.jpg", r));
                        pages_old_22.renameTo(kawo_right_2);

                        // Each page now at t came from t+1; going upward from p lets each take the
                        // names the step before gave up, starting with p's names freed by the
                        // moved page.
                        for (int t = p; t < r; t++) {
                            String name_old = ((ScanPage) adapter.items.get(t)).getPath();
                            File from_to = new File(name_old);
                            File to_from = new File(GalleryView.documentPath + String.format("%03d.jpg", t));
                            ((ScanPage) adapter.items.get(t)).setPath(GalleryView.documentPath + String.format("%03d.jpg", t));
                            from_to.renameTo(to_from);

                            String index = ((ScanPage) adapter.items.get(t)).getThumbPath();
                            File fromThumb = new File(index);
                            File toThumb = new File(GalleryView.documentPath + String.format("th%03d.jpg", t));
                            ((ScanPage) adapter.items.get(t)).setThumbPath(GalleryView.documentPath + String.format("th%03d.jpg", t));
                            fromThumb.renameTo(toThumb);

                            ((ScanPage) adapter.items.get(t)).setIndex(t);
                        }
                        // shift the saved page files one slot down
                        for (int t = p + 1; t <= r - 1; t++) {
                            // Lowest slot first: with p 1 and r 4 this renames 002 to 001, then
                            // 003 to 002, each into a slot emptied just before.
                            File from_to = new File(GalleryView.savePagesPath + String.format("%03d.jpg", t));
                            File to_from = new File(GalleryView.savePagesPath + String.format("%03d.jpg", t - 1));
                            from_to.renameTo(to_from);
                        }
                        // With p 1 and r 4 the saved slots 001 to 004 now hold the old 002, 003,
                        // 004 and 001.
                        File fio = new File(GalleryView.savePagesPath + String.format("temp%03d.jpg", r));
                        File fia = new File(GalleryView.savePagesPath + String.format("%03d.jpg", r - 1));
                        fio.renameTo(fia);

                        // Slot r's names are free because the page that was at r moved to r-1.
                        String dip = ((ScanPage) adapter.items.get(r)).getPath();
                        File from = new File(dip);
                        File to = new File(GalleryView.documentPath + String.format("%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setPath(GalleryView.documentPath + String.format("%03d.jpg", r));
                        from.renameTo(to);

                        String dip_th = ((ScanPage) adapter.items.get(r)).getThumbPath();
                        File from_th = new File(dip_th);
                        File to_th = new File(GalleryView.documentPath + String.format("th%03d.jpg", r));
                        ((ScanPage) adapter.items.get(r)).setThumbPath(GalleryView.documentPath + String.format("th%03d.jpg", r));
                        from_th.renameTo(to_th);

                        ((ScanPage) adapter.items.get(r)).loadBitmap(GalleryView.thumbWidthPx, GalleryView.thumbHeightPx);
                    }
                    // GalleryView.pageAdapter is notified only when a move happened.
                    GalleryView.pageAdapter.notifyDataSetChanged();
                }
                adapter.gallery.customGalleryView.setVisibility(View.INVISIBLE);
            } else {
                // Outside the move overlay the click only shows progress and starts
                // ButtonsUpdateTask for the gallery.
                GalleryView.showProgress();
                new ButtonsUpdateTask(adapter.gallery).execute();
            }
        }
    }
}
