/*
 * List adapter for the documents list: it binds each PhotoItem to a row with a thumbnail, name,
 * date, page number and folder tag, sizing rows, icons and fonts from the list's pixel size and
 * the screen orientation. Rows that fail the search text or the current folder get a separate
 * empty layout through the two view types. It also owns the dialogs of a document load: the
 * progress dialog with its bar and cancel button, and the yes/no prompt whose yes clears the
 * static loading flag that DocumentLoadTask polls. Each row gets touch and check listeners that
 * open a document or toggle its selection.
 */
package com.alreno.photoscannerpdftrial;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.util.ArrayList;

public class DocumentRefresher extends ArrayAdapter<PhotoItem>
    {
    /**
     * Last percentage written by the load task; reset to 0 after a successful load.
     */
    int progress;
    /**
     * Dialog created by showProgressDialog; closed on success or when a cancel is confirmed.
     */
    AlertDialog pdfDialog;
    /**
     * Bar inside pdfDialog that receives the load task's progress updates.
     */
    ProgressBar progressBar;
    /**
     * Replaced in the constructor by the list passed in; getView and the load task read rows from
     * it by position.
     */
    public ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();      //main array with data
    /**
     * Last prompt built by showCancelDialog, kept so the load task can close it if loading
     * finishes first.
     */
    AlertDialog cancelDialog;
    /**
     * Shared by all instances: true from a load task's start until it completes or a cancel is
     * confirmed.
     */
    public static boolean loading;
    public static boolean selectionActive = false;
    public static ProgressDialog progressDialog;
    private int itemLayoutId;
    private Context context;
    private int listWidth, listHeight; // to provide  Main List's Size

    /**
     * listWidth and listHeight are the list's size in pixels, from which getView derives row
     * height, icon size and font sizes.
     */
    public DocumentRefresher(Context context, int textViewResourceId, ArrayList objects, int listWidth, int listHeight)  //costruktor
    {
    super(context, textViewResourceId, objects);
    this.context = context;
    this.items = objects;
    itemLayoutId = textViewResourceId;
    this.listHeight = listHeight;
    this.listWidth = listWidth;
    Log.e("Init", "InterArrayAdpter");
    }

    /**
     * Hides the empty-gallery screen when pages exist and shows it when the page list is null or
     * empty; it only switches between VISIBLE and INVISIBLE, so a GONE screen stays as it is.
     */
    public static void updateGalleryVisibility() {
        boolean pagesFound;

        if(GalleryView.pageList != null && GalleryView.pageList.size() > 0 ){
            pagesFound = true;
            if(GalleryView.helloScreenView.getVisibility()==View.VISIBLE)
                GalleryView.helloScreenView.setVisibility(View.INVISIBLE);
            }
        else
            pagesFound = false;

        if(!pagesFound && GalleryView.helloScreenView.getVisibility()==View.INVISIBLE)
            GalleryView.helloScreenView.setVisibility(View.VISIBLE);
    }

     /**
      * Builds a new yes/no prompt on the documents activity each time; yes closes the progress
      * dialog and stops the load, while no leaves the load running.
      */
     public void showCancelDialog() {
     AlertDialog.Builder builder = new AlertDialog.Builder(DocumentsActivity.activity);

     builder.setPositiveButton(R.string.Yes, new CancelConfirmListener(this));

     builder.setNegativeButton(R.string.No, new NoOpDialogListener(this));

     builder.setTitle(R.string.messageCancelLoadDocumentTitle);
     builder.setMessage(R.string.messageCancelLoadDocumentMessage);

     cancelDialog = builder.create();

     cancelDialog.show();
     }

    /**
     * Creates a dialog from the pdfgenerationdialog layout with the given title resource; its
     * cancel button and the back key both reach showCancelDialog while loading.
     */
    public void showProgressDialog(int title) {
        LayoutInflater factory = LayoutInflater.from(DocumentsActivity.activity);
        View progressBaraDialogView = factory.inflate(R.layout.pdfgenerationdialog, null);

        AlertDialog.Builder pdfDialogBuilder = new AlertDialog.Builder(DocumentsActivity.activity);
        // Not cancelable, so back cannot dismiss it directly; the key listener handles back
        // instead.
        pdfDialogBuilder.setCancelable(false);



        View.OnClickListener progressDialogOnClickListener  = new CancelLoadClickListener(this);




        progressBaraDialogView.findViewById(R.id.buttonCancelLoading).
                setOnClickListener(progressDialogOnClickListener);

        pdfDialogBuilder.setOnKeyListener(new CancelLoadKeyListener(this));

        pdfDialog = pdfDialogBuilder.create();
        pdfDialog.setTitle(title);
        pdfDialog.setView(progressBaraDialogView);
        // progressBar has to be set here before the task publishes progress, since updateProgress
        // writes to it.
        progressBar = (ProgressBar) progressBaraDialogView.findViewById(R.id.progressBarHorizontal);
        progressBar.setProgress(0); // Main Progress
        progressBar.setProgressDrawable(DocumentsActivity.activity.getResources().getDrawable(R.drawable.olderbarstyle));
        pdfDialog.show();
    }

    /**
     * Two types, matching getItemViewType's 0 and 1, so the list recycles hidden and shown rows
     * separately.
     */
    public int getViewTypeCount() {
        return 2;

    }
    //Returns 1 for a document row that is shown, 0 for a row hidden by the search or folder filter

    public int getItemViewType(int position)
        {
        String name = ((PhotoItem) items.get(position)).getName();
        // Search filters only while the search cover is visible, as a case-insensitive substring
        // test, e.g. "Receipts" matches "CEI"; the folder test applies always.
        return (DocumentsActivity.searchCover.getVisibility() == View.VISIBLE && !name.toLowerCase().contains(DocumentsActivity.searchEditText.getText().toString().toLowerCase()) || !((PhotoItem) items.get(position)).folderName.contentEquals(DocumentsActivity.currentFolderName)) ? 0 : 1;
        }

    /**
     * Builds or reuses the row for a position; the view type picks between the full row layout and
     * the empty row_null layout.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
    Log.e("InterArrayAdpter", "getViewcall");
    View row = convertView;
    GalleryListViewHolder holder;
    // Row height is a seventh of the list height by default; orientation 0 uses listHeight/3.5 and
    // orientation 1 a sixth, e.g. 700 px gives 200 or 116.
    int RowHeight = listHeight / 7;
    if (MainScreen.screenOrientation == 0x0) {
        RowHeight = (int) (listHeight / 3.50f);
    }
    if (MainScreen.screenOrientation == 0x1) {
        RowHeight = listHeight / 6;
    }

    // The icon is 20% of list width by 77% of row height, and its frame adds 10 px on each axis;
    // e.g. width 500 and row 116 give a 100x89 icon in a 110x99 frame.
    int iconWidth = (int) (0.20f * listWidth);
    int iconHeight = (int) (0.77f * RowHeight);
    int iconPadding = 10;
    int paddingIcon = (int) (iconWidth + iconPadding);
    int paddingIcon1 = (int) (iconHeight + iconPadding);

    if (MainScreen.screenOrientation == 0x1) {
        iconWidth = (int) (0.20f * listWidth);
        iconHeight = (int) (0.77f * RowHeight);                         // changing logo space inside each gallery item
        iconPadding = 10;
        paddingIcon = (int) (iconWidth + iconPadding);
        paddingIcon1 = (int) (iconHeight + iconPadding);
    }

    // Orientation 0 widens the icon to 22% of the list width; orientation 1 keeps the default
    // values.
    if (MainScreen.screenOrientation == 0x0) {
        iconWidth = (int) (0.22f * listWidth);
        iconHeight = (int) (0.77f * RowHeight);
        iconPadding = 10;
        paddingIcon = (int) (iconWidth + iconPadding);
        paddingIcon1 = (int) (iconHeight + iconPadding);
    }
    // Relies on recycling by view type, so a convertView reaching this branch was built here and
    // carries a holder tag.
    if (getItemViewType(position) == 1) {
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.gallerylistitem, null);
            Log.e("inflate pos", Integer.toString(position));
            // Orientation 1 gives the row the exact list width in pixels; orientation 0 lets it
            // match the parent's width.
            if (MainScreen.screenOrientation == 0x1) {
                row.setLayoutParams(new AbsListView.LayoutParams(listWidth, RowHeight));
            }
            if (MainScreen.screenOrientation == 0x0) {
                row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, RowHeight));
            }
            row.setClickable(true);

            holder = new GalleryListViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.galleryListLabel);
            holder.dateView = (TextView) row.findViewById(R.id.galleryListLabel3);
            holder.pageCountView = (TextView) row.findViewById(R.id.galleryListLabel2);
            holder.checkBox = (CheckBox) row.findViewById(R.id.galleryListCheck);
            holder.thumbnail = (ImageView) row.findViewById(R.id.galleryListIV);
            holder.thumbnailBackground = (ImageView) row.findViewById(R.id.galleryListIVPadding);
            holder.documentTagView = (TextView) row.findViewById(R.id.documentTag);
            // Frame and icon are both centred, so the frame shows as an even border of about 5 px
            // around the icon.
            RelativeLayout.LayoutParams IVlayoutp = new
                    RelativeLayout.LayoutParams(paddingIcon, paddingIcon1);
            IVlayoutp.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout.LayoutParams ivlayoutparam = new
                    RelativeLayout.LayoutParams(iconWidth, iconHeight);
            ivlayoutparam.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.thumbnail.setLayoutParams(ivlayoutparam);
            holder.thumbnailBackground.setLayoutParams(IVlayoutp);

            RelativeLayout.LayoutParams PagesNumberlayoutparam = new
                    RelativeLayout.LayoutParams(listWidth, RowHeight);
            // The page-number badge is a square 30% of the icon height, pinned to the icon's
            // top-left corner; e.g. icon height 89 gives a 26 px badge with 14 px text.
            PagesNumberlayoutparam = new
                    RelativeLayout.LayoutParams((int) (iconHeight * 0.3f), (int) (iconHeight * 0.3f));
            PagesNumberlayoutparam.addRule(RelativeLayout.ALIGN_LEFT, R.id.galleryListIV); // for parallel placement with IV
            PagesNumberlayoutparam.addRule(RelativeLayout.ALIGN_TOP, R.id.galleryListIV);  // for parallel placement with IV

            holder.pageCountView.setLayoutParams(PagesNumberlayoutparam);
            holder.pageCountView.setGravity(Gravity.CENTER);
            float refinePageCountFont = iconHeight * 0.55f;
            holder.pageCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (refinePageCountFont * 0.3f));

            row.setTag(holder);
            // The checkbox tag holds the bound PhotoItem. The check listener and the touch
            // selection toggle read the item from here.
            holder.checkBox.setTag(items.get(position));
            // Visibility is set on both the new and the recycled path because a reused row may
            // have been built while the other mode was active.
            if (!DocumentsActivity.normalMode)
                holder.checkBox.setVisibility(View.VISIBLE);
            else
                holder.checkBox.setVisibility(View.INVISIBLE);
        } else {
            // A recycled row must retarget its checkbox tag to the current item, or check and
            // touch changes would reach the item it showed before.
            holder = (GalleryListViewHolder) row.getTag();
            Log.e("get tag", Integer.toString(position));
            if (!DocumentsActivity.normalMode) {
                ((GalleryListViewHolder) row.getTag()).checkBox.setVisibility(View.VISIBLE);
            } else
                ((GalleryListViewHolder) row.getTag()).checkBox.setVisibility(View.INVISIBLE);
            ((GalleryListViewHolder) row.getTag()).checkBox.setTag(items.get(position));
        }

        // Attached before the setChecked call below, so that call runs through it, storing the
        // item's state and updating the delete button.
        holder.checkBox.setOnCheckedChangeListener(new GalleryItemCheckListener(this, holder));

        // Items without a thumbnail show the shared placeholder, so a recycled row never keeps
        // another document's image.
        Bitmap thumbnail = ((PhotoItem) items.get(position)).getThumbnail();
        if (thumbnail != null)
            holder.thumbnail.setImageBitmap(thumbnail);
        else
            holder.thumbnail.setImageBitmap(MainScreen.placeholderBitmap);

        // The listener captures this position; in normal mode it opens that row's document,
        // otherwise it toggles the row's checkbox.
        row.setOnTouchListener(new GalleryItemTouchListener(this, position, holder));


        holder.titleView.setText(((PhotoItem) items.get(position)).getName());
        // Title text is 1.5 times 17% of row height while the date and folder tag use 17%, e.g.
        // row 116 gives 29 px and 19 px.
        int refineFontSize = (int) (0.17f * RowHeight);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.5f * 0.17f * RowHeight));
        holder.checkBox.setChecked(((PhotoItem) items.get(position)).isSelected());

        holder.dateView.setText(((PhotoItem) items.get(position)).getDateText());
        refineFontSize = (int) (0.17f * RowHeight);
        holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, refineFontSize);

        holder.pageCountView.setText(Integer.toString(((PhotoItem) items.get(position)).getPosition()));

        holder.documentTagView.setText(((PhotoItem) items.get(position)).getFolderName());
        refineFontSize = (int) (0.17f * RowHeight);
        holder.documentTagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, refineFontSize);


        // The document open in the gallery gets a blue frame and title; every other row is reset
        // to black and white, which also clears colours left on a recycled row.
        if (((PhotoItem) items.get(position)).getName().contentEquals(GalleryView.documentName)) {
            holder.thumbnailBackground.setBackgroundColor(holder.thumbnailBackground.getResources().getColor(R.color.blueAndroid));
            holder.titleView.setTextColor(holder.thumbnailBackground.getResources().getColor(R.color.blueAndroid));
        } else {
            holder.thumbnailBackground.setBackgroundColor(holder.thumbnailBackground.getResources().getColor(R.color.black));
            holder.titleView.setTextColor(holder.thumbnailBackground.getResources().getColor(R.color.white));
        }

        String document = ((PhotoItem) items.get(position)).getName();
        String searchString = DocumentsActivity.searchEditText.getText().toString();
        // While search is active, the first case-insensitive match in the name gets a green
        // background; e.g. "Tax Report" with "rep" spans characters 4 to 7.
        if (DocumentsActivity.searchCover.getVisibility() == View.VISIBLE && document.toLowerCase().contains(DocumentsActivity.searchEditText.getText().toString().toLowerCase())) {

              Spannable sText = new SpannableString(((PhotoItem) items.get(position)).getName());
              BackgroundColorSpan span = new BackgroundColorSpan(Color.GREEN);
              sText.setSpan(span, document.toLowerCase().indexOf(DocumentsActivity.searchEditText.getText().toString().toLowerCase()), document.toLowerCase().indexOf(DocumentsActivity.searchEditText.getText().toString().toLowerCase()) + DocumentsActivity.searchEditText.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
              holder.titleView.setText(sText);
        }
    } else {
        // Hidden rows use the row_null layout with a null tag; a recycled hidden row is returned
        // unchanged.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.row_null, null);
            row.setTag(null);
        } else {
            GalleryListViewHolder viewHolder = (GalleryListViewHolder) row.getTag();
        }
    }
    return row;
    }   //getView end
}
