/*
 * Caches the child views of one gallery row; GalleryAdapter stores it as the row's tag so a
 * recycled row is rebound without looking its views up again.
 */
package com.alreno.photoscannerpdftrial;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class GalleryItemHolder {
    ImageView thumbImage;
    ImageView thumbImagePadding;
    TextView thumbText;
    TextView thumbText2;
    Button optionsButton;
    ImageView bottomLine;
    View optionsView;
    int position;
    final GalleryView gallery;

    GalleryItemHolder(GalleryView gallery) {
        this.gallery = gallery;
    }
}
