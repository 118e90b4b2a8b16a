package com.alreno.photoscannerpdftrial.ForEditTextImage;

import android.graphics.PointF;

/**
 * Where the shown part of the bitmap starts on screen (view pixels).
 */
public class DrawOrigin {
    public final PointF topLeft = new PointF();
}
