/*
 * Orders sizes by pixel area, multiplying in long so that large width × height products cannot
 * overflow int.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

import android.util.Size;

import java.util.Comparator;

class AreaComparator implements Comparator<Size> {
    @Override
    public int compare(Size lhs, Size rhs) {
        return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
    }
}
