package com.alreno.photoscannerpdftrial.PhotoEditor;

/**
 * Same order as FilterPanel.filters. ORIGINAL means no filter is applied.
 */
public enum FilterType {
    ORIGINAL,
    GRAY,
    BW,
    BW_FOR_DOC,
    ENHANCED
}
