/*
 * Orders PhotoItem objects by their date field, earliest first; both arguments are cast to
 * PhotoItem.
 */
package com.alreno.photoscannerpdftrial;

import java.util.Comparator;

final class DateComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareDates((PhotoItem) o1, (PhotoItem) o2);
    }

    public int compareDates(PhotoItem p1, PhotoItem p2){
        return p1.date.compareTo(p2.date);
    }

}
