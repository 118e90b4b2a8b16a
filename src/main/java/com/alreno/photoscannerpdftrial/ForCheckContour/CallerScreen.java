/*
 * Screens that can start an image zoomer; initViewWithCaller stores the chosen value.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

public enum CallerScreen {
    PAGER,
    CHECK_CONTOUR_ACTIVITY,
    SHARE_IMAGE_ACTIVITY,
    PHOTO_EDITOR_ERASER,
    PHOTO_EDITOR_FILTERS,
    PHOTO_EDITOR_PAINT,
    PHOTO_EDITOR_SIGN,
    PHOTO_EDITOR_STAMP,
    PHOTO_EDITOR_TEXT,
    PHOTO_EDITOR_VIEW
}
