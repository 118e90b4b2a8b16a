/*
 * Orders ListItem entries by calling compareTo on their labels; the raw compare casts its
 * arguments, so a non-ListItem throws ClassCastException.
 */
package com.alreno.photoscannerpdftrial;

import java.util.Comparator;

final class ItemNameComparator implements Comparator {

    public int compareByName(ListItem first, ListItem second) {
        return first.label.compareTo(second.label);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareByName((ListItem)o1, (ListItem)o2);
    }
}
