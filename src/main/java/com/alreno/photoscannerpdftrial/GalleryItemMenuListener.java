/*
 * Carries out the choice made in a page's popup menu. Each item calls one GalleryView or edit-mode
 * method with the page position, the list, the item or the views captured when the menu was built.
 * The touch event, item view and parent are kept so a move can start the page preview from where
 * the menu was raised. The OCR view is kept as the anchor for the OCR save menu.
 */
package com.alreno.photoscannerpdftrial;

import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.photomyne.albumscanner.R;

import java.util.ArrayList;

class GalleryItemMenuListener implements PopupMenu.OnMenuItemClickListener {
    private final MotionEvent event;
    private final View itemView;
    private final ViewGroup itemParent;
    final GalleryView view;
    private final int position;
    private final ArrayList items;
    private final ScanPage item;
    private final View ocrView;

    GalleryItemMenuListener(GalleryView view, int position, ArrayList items, ScanPage item, MotionEvent event, View itemView, ViewGroup itemParent, View ocrView) {
        this.view=view;
        this.position=position;
        this.items=items;
        this.item=item;
        this.event=event;
        this.itemView=itemView;
        this.itemParent=itemParent;
        this.ocrView=ocrView;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item1) {
        switch (item1.getItemId()) {
            case R.id.move_image: {
                view.showPagePreview(event, item, itemView, itemParent);
                return true;
            }
            case R.id.delete_image: {
                view.deletePage(position, items, item);
                return true;
            }
            case R.id.ocr_image:{
                // The OCR save menu is anchored on ocrView rather than on the page item.
                view.showSaveOcrMenu(ocrView, position);
                return true;
            }
            case R.id.share_image:{
                view.shareFromMenu(position);
                return true;
            }
            case R.id.edit_image:{
                // The edit choice goes through runPdfTask with the page position.
                view.runPdfTask(position);
                return true;
            }
            case R.id.edit_mode_image:{
                // Edit mode opens on this page.
                GalleryView.currentPage = position;
                // currentPage is set first, so the static page index already names this page when
                // editing starts.
                MainScreen.editModeView.startEditing();
                return true;
            }
            default:
                // Unknown ids return false to mark the click as not handled.
                return false;
        }
    }
}
