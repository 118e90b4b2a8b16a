package com.alreno.photoscannerpdftrial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The floating copy of a page row (id cgview in the gallery layouts) shown while a page is moved.
 */
public class CustomGalleryView extends RelativeLayout {

    public CustomGalleryView(Context context) {
        super(context);
    }

    public CustomGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
