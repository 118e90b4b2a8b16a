/*
 * Binds ListItem entries to recycled rows, each an icon plus a label. The label size comes from
 * the gallery height and the screen orientation. Each row also gets a touch listener that knows
 * the row's position.
 */
package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.photomyne.albumscanner.R;

import java.util.ArrayList;

public class ActivityListAdapter extends ArrayAdapter {
    private final Context context;
    public ArrayList items;

    public ActivityListAdapter(Context context, ArrayList items) {
        super(context, R.layout.sendactivitiesitem, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row height is galleryHeight/7 by default, /3.5 when screenOrientation is 0, and /6 when
        // it is 1. For a galleryHeight of 700 these give 100, 200 and 116.
        int height = GalleryView.galleryHeight / 7;
        if (MainScreen.screenOrientation == 0) {
            height = (int) ((float) GalleryView.galleryHeight / 3.5F);
        }

        if (MainScreen.screenOrientation == 1) {
            height = GalleryView.galleryHeight / 6;
        }

        int width = GalleryView.galleryWidth;
        View view = convertView;
        ActivityViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.sendactivitiesitem, null, true);
            holder = new ActivityViewHolder();
            holder.name = (TextView) view.findViewById(R.id.activityName);
            holder.icon = (ImageView) view.findViewById(R.id.activityIcon);
            // Storing the holder as the view tag lets a recycled convertView skip the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ActivityViewHolder)convertView.getTag();
        }

        // A fresh listener is set on every bind because a recycled view may now show a different
        // position.
        view.setOnTouchListener(new ActivityItemTouchListener(this, position));

        holder.name.setText(((ListItem)items.get(position)).getDisplayName());
        holder.icon.setImageDrawable(((ListItem)items.get(position)).icon);
        if (MainScreen.screenOrientation == 1) {
            // Unit 0 is pixels. A height of 116 gives 1.5 × 0.17 × 116 = 29.58, truncated to 29
            // px. For any other orientation value the inflated text size stays.
            holder.name.setTextSize(0, (int) (1.5F * 0.17F * (float) height));
        }

        if (MainScreen.screenOrientation == 0) {
            // With a height of 200: 200 × 0.65 = 130, and 130 × 0.255 = 33.15, so 33 px.
            holder.name.setTextSize(0, (int) (0.17F * 1.5F * ((float) height * 0.65F)));
        }

        return view;
    }
}
