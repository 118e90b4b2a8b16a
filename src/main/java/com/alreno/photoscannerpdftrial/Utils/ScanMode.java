/*
 * Picks where monitorProgress reports progress; ONE_PAGE gets no updates.
 */
package com.alreno.photoscannerpdftrial.Utils;

public enum ScanMode {
    ONE_PAGE,
    MANY_PAGES,
    ONE_PAGE_FROM_MM
}
