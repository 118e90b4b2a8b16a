/*
 * Holds one document row's child views, looked up once when the row is inflated and read back from
 * the row tag when it is recycled.
 */
package com.alreno.photoscannerpdftrial;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class GalleryListViewHolder {
    CheckBox checkBox;
    TextView dateView;
    TextView pageCountView;
    public TextView documentTagView;
    ImageView thumbnail;
    ImageView thumbnailBackground;
    TextView titleView;

    GalleryListViewHolder() {
    }
}
