package com.alreno.photoscannerpdftrial.ForFilters;

// enum describes standard filter types
public enum FilterType {
    /**
     * FilterActivity pairs four of these with its tiles by list index.
     */
    Original,
    BlackWhte,
    BlackWhiteForDoc,
    GrayScale,
    Enhance,
    EnhanceWithoutBackground
}
