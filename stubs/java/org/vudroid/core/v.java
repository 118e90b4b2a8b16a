// Stand-in for the VuDroid fork's browser mode enum (not served): what MainBrowserActivity does on a choice.
package org.vudroid.core;

public enum v {
    IMPORT_JPG,
    IMPORT_PDF,
    CHOOSE_PDF_PATH_FROM_SETTINGS,
    CHOOSE_IMAGE_SAVE_PATH_FROM_SETTINGS,
    SAVE_PDF_DOCUMENT,
    SAVE_PDF_PAGE_FROM_EDIT,
    SAVE_JPG_PAGE_FROM_EDIT,
    SAVE_TXT
}
