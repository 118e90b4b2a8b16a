/*
 * Orders PhotoItem objects by name using String.compareTo, so uppercase letters sort before
 * lowercase.
 */
package com.alreno.photoscannerpdftrial;

import java.util.Comparator;

final class NameComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames((PhotoItem) o1, (PhotoItem) o2);
    }

    public int compareNames(PhotoItem p1, PhotoItem p2){
        return p1.name.compareTo(p2.name);
    }

}
