/*
 * Builds the archive screen. onCreate inflates the layout, fills four toolbar buttons, attaches
 * touch listeners, builds a search bar in code on top of the top bar and binds the shared
 * GalleryView.documentAdapter to the list. The screen keeps itself, its views and its mode in
 * static fields, so the static show, hide and exit helpers work only after onCreate has run. Back
 * is decided by the search bar's visibility first and normalMode second.
 */
package com.alreno.photoscannerpdftrial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.io.File;

/**
 * The archive: the documents of the current folder (GalleryView.documentAdapter), with search,
 * new document, delete (select, then confirm) and a button to the folders screen. Views and state
 * are static so the list adapter and the listeners can reach them.
 */
public class DocumentsActivity extends Activity {

    /**
     * Both hold the same object; they are set in onCreate and again in onResume.
     */
    public static Activity activity;
    public static DocumentsActivity instance;

    /** The folder whose documents are listed; GalleryView reads it from "RecentFolderValue". */
    public static String currentFolderName = "Recent";
    /** False while documents are being selected for deletion. */
    public static boolean normalMode = true;

    public static ListView documentList;
    public static EditModeButtonView addButton;
    public static EditModeButtonView deleteButton;
    public static EditModeButtonView backButton;
    public static EditModeButtonView foldersButton;
    public static TextView topTitleView;
    public static LinearLayout searchCover;
    public static EditText searchEditText;

    public static void showDeleteButton() {
        deleteButton.setVisibility(View.VISIBLE);
    }

    public static void hideDeleteButton() {
        deleteButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Like the other static helpers, this dereferences the button fields and needs onCreate to
     * have run first.
     */
    public static void showEditButtons() {
        deleteButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
    }

    final void hideEditButtons() {
        deleteButton.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);
    }

    /** Back: leaves selection mode, clearing the selection; in normal mode closes the archive. */
    public static void exitSelectionMode() {
        // Clearing every item's selected flag before notifying the adapter makes the redrawn rows
        // show nothing selected.
        if (!normalMode) {
            for (int i = 0; i < GalleryView.documentAdapter.items.size(); i++)
                GalleryView.documentAdapter.items.get(i).setSelected(false);
            normalMode = true;
            showEditButtons();
            GalleryView.documentAdapter.notifyDataSetChanged();
        } else if (activity != null) {
            activity.finish();
        }
    }

    final void deleteRecursively(File fileOrDirectory) {
        // Depth first: children go before their directory, because File.delete fails on a
        // directory that still has entries.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        fileOrDirectory.delete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        instance = this;
        // Reset on each creation, so a new screen never opens in a selection mode left by an
        // earlier one.
        normalMode = true;

        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 1 locks portrait and 0 locks landscape; any other value leaves the orientation to the
        // system.
        if (MainScreen.screenOrientation == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (MainScreen.screenOrientation == 0)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.galleryofgalleriesportraitse);

        documentList = (ListView) findViewById(R.id.ggListView);

        topTitleView = (TextView) findViewById(R.id.topOfDocsView);
        topTitleView.setText(currentFolderName);

        backButton = (EditModeButtonView) findViewById(R.id.ggBackBtn);
        addButton = (EditModeButtonView) findViewById(R.id.ggAdd);
        deleteButton = (EditModeButtonView) findViewById(R.id.ggDelete);
        foldersButton = (EditModeButtonView) findViewById(R.id.tagBtn);
        setButton(backButton, R.drawable.back, R.string.iconBack);
        setButton(addButton, R.drawable.add, R.string.iconAdd);
        setButton(deleteButton, R.drawable.remove, R.string.iconDelete);
        setButton(foldersButton, R.drawable.folder, R.string.iconTag);

        // Listeners go on the inner view returned by getView(), not on the composite button.
        backButton.getView().setOnTouchListener(new BackButtonTouchListener(this));
        addButton.getView().setOnTouchListener(new NewDocumentTouchListener(this));
        deleteButton.getView().setOnTouchListener(new DocumentsTouchListener2(this));
        foldersButton.getView().setOnTouchListener(new DocumentsFoldersTouchListener(this));
        topTitleView.setOnTouchListener(new SortOptionsTouchListener(this));

        // The search bar covers the top bar while a search is shown.
        LinearLayout searchButton = (LinearLayout) findViewById(R.id.layoutDocsSearchBtn);
        searchButton.setOnTouchListener(new SearchOpenTouchListener(this));
        searchCover = new LinearLayout(this);
        searchCover.setBackgroundColor(Color.parseColor("#212121"));
        searchEditText = new EditText(this);
        searchEditText.setSingleLine(true);
        searchEditText.setTextColor(Color.WHITE);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchCover.addView(searchEditText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        ImageView clearButton = new ImageView(this);
        clearButton.setImageResource(R.drawable.searchclose_grey);
        clearButton.setOnTouchListener(new SearchClearTouchListener(this));
        searchCover.addView(clearButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        searchCover.setVisibility(View.INVISIBLE);
        // The search cover is added to the top bar's parent and given the top bar's height when
        // GalleryView.topBarParams is known, otherwise wrap_content.
        LinearLayout topCover = (LinearLayout) findViewById(R.id.topCover);
        ((ViewGroup) topCover.getParent()).addView(searchCover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GalleryView.topBarParams != null ? GalleryView.topBarParams.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        // The same params go on the top bar, so both bars keep one height.
        if (GalleryView.topBarParams != null)
            topCover.setLayoutParams(GalleryView.topBarParams);

        // Title text is 37% of the button height in pixels, for example 37 px for a 100 px button;
        // with no known height the layout's size stays.
        if (GalleryView.buttonHeight > 0)
            topTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.buttonHeight * 0.37f));

        // The rows read the search views, so the list is bound once they exist.
        documentList.setAdapter(GalleryView.documentAdapter);
    }

    /**
     * The button's layout must contain both imageForButton and textForButton.
     */
    private void setButton(EditModeButtonView button, int image, int text) {
        ((ImageView) button.findViewById(R.id.imageForButton)).setImageResource(image);
        ((TextView) button.findViewById(R.id.textForButton)).setText(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
        instance = this;
        // Refreshes the title and the list, since the folder or its documents may have changed
        // while another screen was in front.
        topTitleView.setText(currentFolderName);
        GalleryView.documentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back closes the search first, emptying the query before hiding it; then it leaves
        // selection mode, and only then does it finish the screen.
        if (searchCover.getVisibility() == View.VISIBLE) {
            searchEditText.setText("");
            searchCover.setVisibility(View.INVISIBLE);
            GalleryView.documentAdapter.notifyDataSetChanged();
        } else if (!normalMode) {
            // In selection mode this only clears the selection; it does not finish the screen.
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }
}
