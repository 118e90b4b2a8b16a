/*
 * Backs the folder list with FolderItem rows and, when a folder is picked, starts a fresh document
 * in it. getView sizes each row from GalleryView's gallery dimensions and the screen orientation,
 * tags the checkbox with its FolderItem and attaches a FolderCheckListener and a
 * FolderTouchListener that read that tag. createNewDocument chooses a free document name, creates
 * its directories, resets GalleryView's page state and adds the document to
 * GalleryView.documentAdapter. Most shared state lives in static fields of GalleryView,
 * DocumentsActivity and FoldersActivity, so DocumentsActivity.currentFolderName must be set before
 * createNewDocument runs.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FolderListAdapter extends ArrayAdapter {
    private final Context context;
    /**
     * This is the same list handed to the superclass, so an index here matches the position
     * getItem uses.
     */
    public ArrayList items;

    public FolderListAdapter(Context context, ArrayList objects) {

        super(context, R.layout.folderslistitem, objects);

        this.context = context;
        items = objects;

    }

    /**
     * Picks a document name, creates both its document and page directories, clears the current
     * pages and selects the new row in GalleryView.documentAdapter, then switches the gallery to
     * normal mode.
     */
    public void createNewDocument(){
        boolean itemExists;

        String newName = "New Document";
        File testDir = new File(GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/Documents/" + DocumentsActivity.currentFolderName + "/" + newName + "/");
        int i = 1;
        // A name is reused when its folder is missing or empty; otherwise a counter suffix is
        // tried. Example: if New Document holds files and New Document(1) does not exist, newName
        // becomes New Document(1) and i ends at 2.
        while (testDir.exists() && testDir.listFiles().length > 0){
            newName = "New Document" + "(" + Integer.toString(i) + ")";
            testDir = new File(GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/Documents/" + DocumentsActivity.currentFolderName + "/" + newName);
            i++;
        }

        //create new document
        try{
            GalleryView.documentName = newName;

            GalleryView.documentPath = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/Documents/" + DocumentsActivity.currentFolderName + "/" + GalleryView.documentName + "/";
            GalleryView.documentDir = new File(GalleryView.documentPath);
            //creates document directory if it's not exist
            if (!GalleryView.documentDir.exists()) GalleryView.documentDir.mkdirs();

            // Pages go under originalFolderName instead of Documents, in a tree that mirrors the
            // folder and document layout.
            GalleryView.savePagesPath = GalleryView.imageSaveRoot + "/" + GalleryView.hiddenFolderName + "/" + GalleryView.originalFolderName + "/" + DocumentsActivity.currentFolderName + "/" + GalleryView.documentName + "/";
            GalleryView.savePagesDir = new File(GalleryView.savePagesPath);
            //creates pages directory if it's not exist
            if (!GalleryView.savePagesDir.exists())  GalleryView.savePagesDir.mkdirs();

            // Resetting the counter and list makes the document start with no pages, even when an
            // existing empty folder was reused.
            GalleryView.pageCount = 0;
            GalleryView.pageList.clear();

            ((TextView) MainScreen.galleryView.findViewById(R.id.topOfDocsView)).setText(GalleryView.documentName);

            //checks if element with same name is already exists
            itemExists = true;
            // itemExists stays true only when no listed entry has both this name and this folder;
            // a match clears it, so no second row is added.
            for (int k = 0; k < GalleryView.documentAdapter.items.size(); k++) {
                if (((PhotoItem) GalleryView.documentAdapter.items.get(k)).name.contentEquals(newName)
                        && ((PhotoItem) GalleryView.documentAdapter.items.get(k)).folderName.contentEquals(DocumentsActivity.currentFolderName)){
                    itemExists = false;
                }
            }

            if (itemExists) {
                // The directory's last-modified time supplies both the display text and the sort
                // date, and the entry's position is 0.
                GalleryView.documentAdapter.items.add(new PhotoItem(GalleryView.documentName, null, new Date(GalleryView.documentDir.lastModified()).toString(), new Date(GalleryView.documentDir.lastModified()), 0, DocumentsActivity.currentFolderName));
                GalleryView.documentAdapter.notifyDataSetChanged();

                // The selection moves to the new last index only when a row was added; a reused
                // name leaves selectedDocument unchanged.
                GalleryView.selectedDocument = GalleryView.documentAdapter.items.size() - 1;
            }

            //switches gallery mode to normal
            DocumentsActivity.normalMode = true;

            //updates UI after switches to normal mode
            DocumentRefresher.updateGalleryVisibility();

        }
        catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
    }

    /**
     * A recycled convertView gets its checkbox tag and visibility refreshed for the new position;
     * otherwise a row is inflated and a ViewHolder is stored in its tag. Both listeners are
     * replaced on every call, so they always refer to the current position and holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        Log.e("newAdpter", "getViewcall");

        // Row height defaults to a seventh of the gallery height; orientation 0 uses height/3.5
        // and orientation 1 uses height/6. Example: with galleryHeight 1200, orientation 0 gives
        // 342 and orientation 1 gives 200.
        int lHeight = (GalleryView.galleryHeight / 7);

        if(MainScreen.screenOrientation == 0) lHeight = (int) ((GalleryView.galleryHeight / 3.5f));
        if(MainScreen.screenOrientation == 1) lHeight = GalleryView.galleryHeight / 6;

        int lWidth = GalleryView.galleryWidth;


        //checks if item view is not created
        if(view == null) {
            //creation of item view from xml
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.folderslistitem, null, true);

            // Layout params are set only on newly inflated rows, so a recycled row keeps the size
            // it was given when it was created.
            if(MainScreen.screenOrientation == 1) {
                view.setLayoutParams(new AbsListView.LayoutParams(lWidth, lHeight));
            }

            if(MainScreen.screenOrientation == 0) {
                // Orientation 0 rows fill the width and take 65% of lHeight, e.g. 222 px when
                // lHeight is 342.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (0.65f * lHeight)));
            }

            holder = new ViewHolder();

            holder.label = (TextView) view.findViewById(R.id.folderName);
            holder.checkBox = (CheckBox) view.findViewById(R.id.galleryListCheck);
            holder.icon = (ImageView) view.findViewById(R.id.tagFolderIcon);
            view.setTag(holder);
            //sets the tag from object from list
            holder.checkBox.setTag(items.get(position));

            //makes checkbox visible
            if (!FoldersActivity.isActive) holder.checkBox.setVisibility(View.VISIBLE);
            else  holder.checkBox.setVisibility(View.INVISIBLE);
        }

        else {
            holder = (ViewHolder) view.getTag();

            if (!FoldersActivity.isActive) ((ViewHolder) view.getTag()).checkBox.setVisibility(View.VISIBLE);
            else  ((ViewHolder) view.getTag()).checkBox.setVisibility(View.INVISIBLE);

            ((ViewHolder) view.getTag()).checkBox.setTag(items.get(position));
        }

        //Listener for checkbox for getting state if it's checked
        holder.checkBox.setOnCheckedChangeListener(new FolderCheckListener(this, holder));

        //Listener for view to check it when it's clicked anywhere on view
        view.setOnTouchListener(new FolderTouchListener(this, position, holder));

        //setting label text
        holder.label.setText(((FolderItem) items.get(position)).getName());
        // Text size is 0.255 of the row height in pixels: with lHeight 200 that is 51 px, and
        // orientation 0 scales it by the same 0.65 as the row.
        if(MainScreen.screenOrientation == 1) holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((1.5f*0.17f)*lHeight));
        if(MainScreen.screenOrientation == 0) holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((1.5f*0.17f)*(lHeight*0.65f)));

        //set checkbox state
        holder.checkBox.setChecked(((FolderItem) items.get(position)).isSelected());

        // The row naming the current folder is drawn in blue and every other row in white.
        if(holder.label.getText().toString().contentEquals(DocumentsActivity.currentFolderName))
            holder.label.setTextColor(holder.icon.getResources().getColor(R.color.blueAndroid));
        else holder.label.setTextColor((holder.icon.getResources().getColor(R.color.white)));

        //return instance of created view
        return view;

    }

}
