package com.alreno.photoscannerpdftrial;

/**
 * What the edit image shows: the page as loaded, or the edited bitmap.
 */
public enum EditImageMode {
    ORIGINAL(true),
    EDITED(false);

    public final boolean isOriginal;

    EditImageMode(boolean isOriginal) {
        this.isOriginal = isOriginal;
    }
}
