package com.alreno.photoscannerpdftrial;

import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One row of the share-target list: the app's label and icon, and the activity that handles the
 * send. The "SD card" row has no ResolveInfo.
 */
public class ListItem {
    public final String label;
    public final Drawable icon;
    public final ResolveInfo resolveInfo;

    public ListItem(String label, Drawable icon, ResolveInfo resolveInfo) {
        this.label = label;
        this.icon = icon;
        this.resolveInfo = resolveInfo;
    }

    public String getDisplayName() {
        return label;
    }
}
