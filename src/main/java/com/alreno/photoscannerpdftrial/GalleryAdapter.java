/*
 * Builds list rows for scanned pages, each with a thumbnail, a page label, an options button and a
 * bottom divider. Every getView call first recomputes cell geometry from GalleryView's static
 * thumbCellWidth and bottomPanelHeight and stores it on the gallery. New rows are inflated and
 * sized from that geometry and keep their child views in a GalleryItemHolder tag, while recycled
 * rows reuse that holder. Each bound row then gets fresh listeners: touching its options area
 * opens the page menu, and a thumbnail click goes to ThumbClickListener.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.util.ArrayList;

public class GalleryAdapter extends ArrayAdapter {
    final GalleryView gallery;
    /**
     * List of ScanPage objects read by position here and by both listeners; the constructor
     * replaces this empty initial list with the caller's list, the same object it passes to the
     * superclass.
     */
    ArrayList items = new ArrayList();
    private int layoutResource;
    private Context context;

    public GalleryAdapter(GalleryView gallery, Context context, int layoutResource, ArrayList items) {
        super(context, layoutResource, items);
        this.gallery = gallery;
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row = convertView;
        GalleryItemHolder holder = null;

        // All sizes are recomputed from thumbCellWidth on every call and written back to the
        // gallery, where other views read them. With thumbCellWidth 200: thumbHeightPx 170,
        // thumbWidthPx 275, cellHeight 180 and cellWidth 285.
        int thumbCellWidth = GalleryView.thumbCellWidth;
        int bottomPanelHeight = GalleryView.bottomPanelHeight;
        gallery.cellPadding = (int) (thumbCellWidth * 0.075f);
        GalleryView.thumbHeightPx = (int) (thumbCellWidth * 0.85f);
        GalleryView.thumbWidthPx = (int) (GalleryView.thumbHeightPx * 1.62f);
        gallery.cellInset = (int) (thumbCellWidth * 0.05f);
        gallery.cellHeight = (int) (GalleryView.thumbHeightPx + thumbCellWidth * 0.05f);
        gallery.cellWidth = (int) (GalleryView.thumbWidthPx + thumbCellWidth * 0.05f);
        gallery.thumbPadding = (int) (thumbCellWidth * 0.0125f);
        gallery.thumbTopMargin = (int) (thumbCellWidth * 0.1f);
        gallery.titleTextSize = (int) (thumbCellWidth * 0.1f);
        // A tenth of the width left beside the cell in a row that is bottomPanelHeight wide: with
        // bottomPanelHeight 600 and cellWidth 285, (315 * 0.2) / 2 gives 31.
        gallery.titleLeftMargin = (int) ((bottomPanelHeight - gallery.cellWidth) * 0.2f / 2);
        gallery.centerY = gallery.cellPadding + GalleryView.thumbHeightPx / 2;
        // dragButtonSize is set only for orientation values 0 and 1; any other value leaves
        // whatever the gallery held before. With cellHeight 180 it is 54 for 0 and 30 for 1.
        if(MainScreen.screenOrientation == 0)
            gallery.dragButtonSize = (int) (gallery.cellHeight * 0.3f);
        if(MainScreen.screenOrientation == 1)
            gallery.dragButtonSize = (int) (gallery.cellHeight * 0.17f);
        // Centers the button in the space beside the cell: with the numbers above and orientation
        // 0, (600 - 285 - 54) / 2 is 130.
        gallery.dragButtonLeft = (bottomPanelHeight - gallery.cellWidth - gallery.dragButtonSize) / 2;
        gallery.dragIconSize = gallery.dragButtonSize;
        gallery.dragIconLeft = gallery.dragButtonLeft;
        gallery.dragIconTop = gallery.cellInset;
        // With cellInset 10, cellHeight 180 and icon size 54 this is 136, and dragTop takes the
        // same value.
        gallery.dragIconRight = gallery.cellInset + gallery.cellHeight - gallery.dragIconSize;
        gallery.dragSize = gallery.dragButtonSize;
        gallery.dragTop = gallery.dragIconRight;
        gallery.titleLeftPad = gallery.titleLeftMargin;

        // Layout params are set only here, when a row is first inflated; recycled rows keep the
        // sizes they were given then.
        if (row == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.galleryitem, null);
            // The row is bottomPanelHeight wide and thumbCellWidth tall.
            row.setLayoutParams(new AbsListView.LayoutParams(bottomPanelHeight, thumbCellWidth));
            row.setBackgroundColor(0x00000000);
            // Thumbnail image
            holder = new GalleryItemHolder(gallery);
            holder.thumbImage = (ImageView) row.findViewById(R.id.thumbImage);
            RelativeLayout.LayoutParams thumbImageParams = new RelativeLayout.LayoutParams(GalleryView.thumbWidthPx, GalleryView.thumbHeightPx);
            thumbImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.thumbImage.setLayoutParams(thumbImageParams);
            holder.thumbImagePadding = (ImageView) row.findViewById(R.id.thumbImagePadding);
            RelativeLayout.LayoutParams thumbImagePaddingParams = new RelativeLayout.LayoutParams(gallery.cellWidth, gallery.cellHeight);
            thumbImagePaddingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            holder.thumbImagePadding.setLayoutParams(thumbImagePaddingParams);
            holder.thumbText = (TextView) row.findViewById(R.id.thumbText);
            holder.thumbText2 = (TextView) row.findViewById(R.id.thumbText2);

            holder.bottomLine = (ImageView) row.findViewById(R.id.bottomLine);
            // The divider spans 95% of the row width, is one pixel high and is pinned to the row's
            // bottom.
            RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams((int)(bottomPanelHeight*0.95f), 1);
            topLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topLineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            holder.bottomLine.setLayoutParams(topLineParams);

            holder.optionsButton = (Button) row.findViewById(R.id.optionsBtn);
            RelativeLayout.LayoutParams optionsButtonParams = new RelativeLayout.LayoutParams(gallery.dragButtonSize, gallery.dragButtonSize);
            optionsButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            optionsButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            optionsButtonParams.leftMargin = gallery.dragButtonLeft;
            optionsButtonParams.rightMargin = gallery.titleLeftMargin;
            holder.optionsButton.setLayoutParams(optionsButtonParams);
            holder.optionsView = row.findViewById(R.id.optionsView);
            // The options touch area is a quarter of the space beside the cell wide and 40% of
            // thumbCellWidth tall, right-aligned and vertically centered like the button: 78 by 80
            // with the numbers above.
            RelativeLayout.LayoutParams optionsViewParams = new RelativeLayout.LayoutParams((bottomPanelHeight - gallery.cellWidth) / 4, (int) (GalleryView.thumbCellWidth * 0.4f));
            optionsViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            optionsViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.optionsView.setLayoutParams(optionsViewParams);
            holder.optionsButton.setBackgroundResource(R.drawable.more_for_image_item);
            holder.optionsButton.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);

            holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(gallery.dragButtonSize * 3,
                    gallery.dragButtonSize);
            textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textParams.leftMargin = gallery.titleLeftMargin;
            textParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.thumbText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Label text height is 90% of the button size in pixels, so 48 for a 54-pixel button.
            holder.thumbText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((0.9f) * gallery.dragButtonSize));
            holder.thumbText.setLayoutParams(textParams);

            // The holder is stored as the tag so the recycled-row branch gets the child views back
            // without findViewById.
            row.setTag(holder);
        } else {
            holder = (GalleryItemHolder) row.getTag();
        }

        // Runs for new and recycled rows alike, so image, button background, divider alpha (160 of
        // 255) and label always come from the item at this position.
        final ScanPage item = (ScanPage) items.get(position);
        holder.thumbImage.setImageBitmap(item.getBitmap());
        holder.optionsButton.setBackgroundResource(R.drawable.more_for_image_item);
        holder.bottomLine.getBackground().setAlpha(160);
        holder.thumbText.setText(item.getPageLabel());

        final View finalRow = row;
        // Listeners are replaced on each bind so a recycled row acts on its current position and
        // item, not those it showed before.
        holder.optionsView.setOnTouchListener(new ThumbOptionsTouchListener(this, position, item, finalRow, parent));
        holder.thumbImage.setOnClickListener(new ThumbClickListener(this, item));

        return row;
    }
}
