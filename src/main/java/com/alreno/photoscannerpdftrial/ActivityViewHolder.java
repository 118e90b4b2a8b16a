/*
 * Caches one list row's icon and label views so binds can reuse them.
 */
package com.alreno.photoscannerpdftrial;

import android.widget.ImageView;
import android.widget.TextView;

class ActivityViewHolder {
    public ImageView icon;
    public TextView name;
}
