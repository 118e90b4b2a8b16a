/*
 * Builds the documents browsing panel. It inflates a landscape or portrait layout chosen by
 * MainScreen.screenOrientation, then sizes a button column and a ListView from the screen's longer
 * side, and wires touch and click listeners that each receive this view. The list and buttons are
 * kept in static fields, so the static helpers showEditButtons and handleBack act on whichever
 * instance was built last, and they need a constructor to have run first. handleBack reads the
 * shared browseMode flag to choose between leaving selection mode on GalleryView.documentAdapter
 * and hiding the whole panel through GalleryView.documentsListView.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.io.File;
import java.util.ArrayList;

public class DocumentsListView extends RelativeLayout{


    /**
     * Static, so each new DocumentsListView overwrites these fields, and static methods reach the
     * list and buttons through them rather than through an instance.
     */
    public static ListView listView;
    public FolderListAdapter adapter;

    public static View addButton;
    public static View deleteButton;
    public static View backButton;
    public static View tagButton;
    public static View emptyButton;


    /**
     * initViews fills this with eleven fixed strings.
     */
    public ArrayList <String> items;

    /**
     * True while browsing. When false, handleBack treats Back as leaving selection: it clears
     * every item's selected state instead of closing the panel.
     */
    public static boolean browseMode =true;
    public static boolean editModeActive = false;

    /**
     * Both constructors run initViews, so a view created in code and one inflated from XML get the
     * same layout and listeners.
     */
    public DocumentsListView(Context context) {
        super(context);
        initViews(context);
    }

    public DocumentsListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initViews(context);
    }


    /**
     * Deletes a file, or a directory and everything below it, depth first.
     */
    void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory.isDirectory()){
            for (File child : fileOrDirectory.listFiles()) {
                // A non-empty child directory is not removed by this call. The recursive call that
                // follows empties it and then removes it with its own final delete.
                child.delete();
                deleteRecursive(child);
            }
        }
        // Runs after the children are handled, because File.delete only removes a directory once
        // it is empty. The boolean result is ignored.
        fileOrDirectory.delete();
    }

    /**
     * INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when
     * showEditButtons brings them back.
     */
    final void hideEditButtons() {
        deleteButton.setVisibility(View.INVISIBLE);
        addButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses the static button fields, so initViews must have run on some instance before this is
     * called.
     */
    public static void showEditButtons() {
        deleteButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
    }


    /**
     * Inflates the layout for the current orientation, then sizes and labels the buttons and
     * attaches their listeners. Orientation 0 takes the landscape path and 1 takes the portrait
     * path.
     */
    private void initViews(Context context){
        Log.e("Init", "Doc Portait");

        LayoutInflater inflator = LayoutInflater.from(context);
        View v= null;
        if (MainScreen.screenOrientation ==0)
            v = inflator.inflate(R.layout.galleryofgalleries, null, false);
        if (MainScreen.screenOrientation == 1)
            v = inflator.inflate(R.layout.galleryofgalleriesportraitse, null, false);
        // The layout is inflated with no parent, so it is attached here, and every findViewById
        // below searches this inflated tree.
        addView(v);
        items = new ArrayList<String>();
        items.add("Android");
        items.add("Android2");
        items.add("Android3");
        items.add("Android4");
        items.add("Android5");
        items.add("Android6");
        items.add("Android7");
        items.add("Android8");
        items.add("Android9");
        items.add("Android10");
        items.add("Android11");

        // Every size below comes from the longer screen side, so the panel comes out the same
        // whichever way the device is currently held.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        if (MainScreen.screenOrientation == 0){
            LinearLayout repStr = (LinearLayout) findViewById(R.id.GalleryButtonsLinearLayout);
            LinearLayout.LayoutParams llpList;
            // The button column gets 30% of the long side: on a 1920x1080 screen that is 576 px
            // wide, at full height.
            if (displayMetrics.widthPixels > displayMetrics.heightPixels)
                llpList = new LinearLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.3f), ViewGroup.LayoutParams.MATCH_PARENT);
            else
                llpList = new LinearLayout.LayoutParams((int) (displayMetrics.heightPixels * 0.3f), ViewGroup.LayoutParams.MATCH_PARENT);

            repStr.setLayoutParams(llpList);

            // The list takes the other 70% of the long side, 1344 px for a 1920 px side. It sits
            // below topCover and is aligned to the parent's right, beside the button column.
            listView = (ListView) findViewById(R.id.ggListView);
            RelativeLayout.LayoutParams rllp;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels)
                rllp = new RelativeLayout.LayoutParams((int) (displayMetrics.widthPixels * 0.7f), ViewGroup.LayoutParams.MATCH_PARENT);
            else
                rllp = new RelativeLayout.LayoutParams((int) (displayMetrics.heightPixels * 0.7f), ViewGroup.LayoutParams.MATCH_PARENT);

            rllp.addRule(RelativeLayout.BELOW, R.id.topCover);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            listView.setLayoutParams(rllp);
            listView.setVisibility(View.VISIBLE);

            // One third of the button column, cast to int before the division: 576 / 3 = 192 px
            // for a 1920 px long side. Each button's image area gets this width at full height.
            int H1;
            if (displayMetrics.widthPixels > displayMetrics.heightPixels)
            H1 = (int)  (displayMetrics.widthPixels *0.3f) / 3;
            else
            H1 = (int)  (displayMetrics.heightPixels *0.3f) / 3;
            RelativeLayout.LayoutParams rllpButtons = new RelativeLayout.LayoutParams(H1, ViewGroup.LayoutParams.MATCH_PARENT);
            rllpButtons.addRule(RelativeLayout.CENTER_VERTICAL);

            // In the landscape layout these ids are CustomCompositButton views. The casts enforce
            // that type even though the fields are declared as plain View.
            addButton = (CustomCompositButton) findViewById(R.id.ggAdd);
            deleteButton = (CustomCompositButton)findViewById(R.id.ggDelete);
            backButton = (CustomCompositButton)findViewById(R.id.ggBackBtn);
            emptyButton = (CustomCompositButton) findViewById(R.id.ggEmptyBtn2);
            tagButton = (CustomCompositButton) findViewById(R.id.tagBtn);
            addButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rllpButtons);
            deleteButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rllpButtons);
            backButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rllpButtons);
            tagButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rllpButtons);
            emptyButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rllpButtons);
        }//LANDSCAPE

        //PORTRAIT
        if (MainScreen.screenOrientation == 1){
            listView = (ListView) findViewById(R.id.ggListView);
            listView.setAdapter(adapter);

            // Portrait buttons are EditModeButtonView. Each one gets its icon and label from the
            // drawables and strings set just below, while the landscape path sets its icons and
            // labels further down.
            addButton = (EditModeButtonView) findViewById(R.id.ggAdd);
            deleteButton = (EditModeButtonView) findViewById(R.id.ggDelete);
            backButton = (EditModeButtonView) findViewById(R.id.ggBackBtn);
            tagButton = (EditModeButtonView) findViewById(R.id.tagBtn);

            ((ImageView) addButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.new_folder);
            ((ImageView) deleteButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.remove);
            ((ImageView) backButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);
            ((ImageView) tagButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.pdf);

            ((TextView) addButton.findViewById(R.id.textForButton)).setText(R.string.iconAdd);
            ((TextView) deleteButton.findViewById(R.id.textForButton)).setText(R.string.iconDelete);
            ((TextView) backButton.findViewById(R.id.textForButton)).setText(R.string.iconBack);
            ((TextView) tagButton.findViewById(R.id.textForButton)).setText(R.string.iconTag);

            // Labels are sized from 7% of the long side. For 1920 px, side = 134 and the size is
            // (int)(uiL2FontScale * 0.8 * 134). It is passed as COMPLEX_UNIT_PX, so density does
            // not scale it again.
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            int side;
            if (metrics.widthPixels > metrics.heightPixels)
                side = (int) (metrics.widthPixels * 0.07f);
            else
                side = (int) (metrics.heightPixels * 0.07f);
            ((TextView) addButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.uiL2FontScale * 0.8f * side));
            ((TextView) deleteButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.uiL2FontScale * 0.8f * side));
            ((TextView) backButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.uiL2FontScale * 0.8f * side));
            ((TextView) tagButton.findViewById(R.id.textForButton)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MainScreen.uiL2FontScale * 0.8f * side));

            // Only on platform versions below API 11 do the vl1 and vl3 backgrounds get a fixed
            // alpha.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                int buttonAlpha = -160;
                findViewById(R.id.vl1).getBackground().setAlpha(buttonAlpha);
                findViewById(R.id.vl3).getBackground().setAlpha(buttonAlpha);
            }
        }



        // getView returns the inner inflated child, so each listener goes on the view the user
        // actually touches rather than on the wrapper. The cast must match the button type that
        // the orientation selected.
        if (MainScreen.screenOrientation != 1)
            ((CustomCompositButton) tagButton).getView().setOnTouchListener(new ListToggleTouchListener(this));
        else ((EditModeButtonView) tagButton).getView().setOnTouchListener(new ListToggleTouchListener(this));

        if (MainScreen.screenOrientation != 1)
            ((CustomCompositButton) backButton).getView().setOnTouchListener(new ListActionTouchListener(this));
        else ((EditModeButtonView) backButton).getView().setOnTouchListener(new ListActionTouchListener(this));

        if (MainScreen.screenOrientation != 1)
            ((CustomCompositButton) addButton).getView().setOnTouchListener(new ListNewDocumentTouchListener(this));
        else ((EditModeButtonView) addButton).getView().setOnTouchListener(new ListNewDocumentTouchListener(this));

        // Delete touches go to DocumentsTouchListener. The search layout below gets a ShareSaver
        // listener in both orientations.
        if (MainScreen.screenOrientation != 1)
            ((CustomCompositButton) deleteButton).getView().setOnTouchListener(new DocumentsTouchListener(this));
        else ((EditModeButtonView) deleteButton).getView().setOnTouchListener(new DocumentsTouchListener(this));

        ((LinearLayout) findViewById(R.id.layoutDocsSearchBtn)).setOnTouchListener(new ShareSaver(this));

        // In landscape only, the tag and empty buttons also get click listeners on their wrappers,
        // in addition to the touch listener on the tag button's inner view.
        if (MainScreen.screenOrientation == 0) {
            tagButton.setOnClickListener(new TagClickListener(this));
            emptyButton.setOnClickListener(new EmptyClickListener(this));
        }

        // This second landscape pass computes the same one-third width as H1 and reapplies it with
        // each image centred inside. It also sets icons and labels, and here the tag button is
        // given the search drawable.
        if (MainScreen.screenOrientation == 0) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

            int h;
            if (dm.widthPixels > dm.heightPixels)
                h = (int) (dm.widthPixels * 0.3f) / 3;
            else
                h = (int) (dm.heightPixels * 0.3f) / 3;
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(h, ViewGroup.LayoutParams.MATCH_PARENT);

            rl.addRule(RelativeLayout.CENTER_VERTICAL);
            backButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rl);
            ((ImageView) backButton.findViewById(R.id.imageForButton)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ImageView) backButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.back);

            tagButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rl);
            ((ImageView) tagButton.findViewById(R.id.imageForButton)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ImageView) tagButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.search);

            // No image is set for the empty button here and its label is blank. The other four
            // labels are sized as (int)(GalleryView.helpTextScale2 * 0.8 *
            // GalleryView.screenLongSide) pixels.
            emptyButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rl);
            ((ImageView) emptyButton.findViewById(R.id.imageForButton)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            addButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rl);
            ((ImageView) addButton.findViewById(R.id.imageForButton)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ImageView) addButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.add);

            deleteButton.findViewById(R.id.imageForButtonLayout).setLayoutParams(rl);
            ((ImageView) deleteButton.findViewById(R.id.imageForButton)).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ((ImageView) deleteButton.findViewById(R.id.imageForButton)).setImageResource(R.drawable.remove);

            ((TextView) backButton.findViewById(R.id.buttonName)).setText(R.string.iconBack);
            ((TextView) tagButton.findViewById(R.id.buttonName)).setText(R.string.iconTag);
            ((TextView) emptyButton.findViewById(R.id.buttonName)).setText("");
            ((TextView) addButton.findViewById(R.id.buttonName)).setText(R.string.iconAdd);
            ((TextView) deleteButton.findViewById(R.id.buttonName)).setText(R.string.iconDelete);

            ((TextView) addButton.findViewById(R.id.buttonName)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.helpTextScale2 * 0.8f * GalleryView.screenLongSide));
            ((TextView) deleteButton.findViewById(R.id.buttonName)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.helpTextScale2 * 0.8f * GalleryView.screenLongSide));
            ((TextView) backButton.findViewById(R.id.buttonName)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.helpTextScale2 * 0.8f * GalleryView.screenLongSide));
            ((TextView) tagButton.findViewById(R.id.buttonName)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (GalleryView.helpTextScale2 * 0.8f * GalleryView.screenLongSide));
        }
    }






    /**
     * Back works in two stages: the first press leaves selection mode, and a press while already
     * browsing closes the panel.
     */
    public static void handleBack() {
        if (browseMode==false) {
            browseMode = true;
            showEditButtons();
            // Loops up to items.size but reads each entry through getItem, casting it to
            // PhotoItem. Every item is deselected, so no selection carries into browse mode.
            for (int i = 0; i < GalleryView.documentAdapter.items.size(); i++) {
                ((PhotoItem) GalleryView.documentAdapter.getItem(i)).setSelected(false);
            }
            // Redraws the list so the cleared selections show.
            GalleryView.documentAdapter.notifyDataSetChanged();
        }
        else {
            // Already browsing, so Back hides the panel, and DocumentRefresher then updates the
            // gallery's visibility to match.
            GalleryView.documentsListView.setVisibility(View.INVISIBLE);
            DocumentRefresher.updateGalleryVisibility();

        }
    }
}
