/*
 * Orders folder items by name with String.compareTo, which is case-sensitive, so "Zeta" sorts
 * before "alpha".
 */
package com.alreno.photoscannerpdftrial;

import java.util.Comparator;

final class FolderItemComparator implements Comparator<FolderItem>
{
    public int compareItems(FolderItem folderItem1, FolderItem folderItem2)
    {
        return folderItem1.name.compareTo(folderItem2.name);
    }

    @Override
    public int compare(FolderItem lhs, FolderItem rhs) {
        return compareItems(lhs, rhs);
    }
}
