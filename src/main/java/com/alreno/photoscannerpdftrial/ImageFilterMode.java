/*
 * Lists the five image filter modes, from no filter through gray and black-and-white variants to
 * enhanced.
 */
package com.alreno.photoscannerpdftrial;

public enum ImageFilterMode {
    OFF,
    GRAY,
    BW,
    BW_FOR_DOC,
    ENHANCED
}
