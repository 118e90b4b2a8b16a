/*
 * Orders quadrilaterals by ascending scale, returning 0 only for equal scales;
 * PageDetector.findCorners sorts with it and takes the last.
 */
package com.alreno.photoscannerpdftrial.ForDimensions;

import java.util.Comparator;

class QuadAreaSorter implements Comparator {
    public int compareArea(Quadrilateral quad1, Quadrilateral quad2) {
        return quad1.scale < quad2.scale ? -1 : (quad1.scale == quad2.scale ? 0 : 1);
    }

    public int compare(Object q1, Object q2) {
        return compareArea((Quadrilateral)q1, (Quadrilateral)q2);
    }
}
