package com.alreno.photoscannerpdftrial;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

//class instance for holding holding objects of UI element in view convertView
class ViewHolder {
    public TextView label;
    /**
     * Its tag holds the FolderItem currently bound to the row.
     */
    CheckBox checkBox;
    public ImageView icon;
}
