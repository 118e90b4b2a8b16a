/*
 * Tells the share and save listeners which source they are working from; each branches on it to
 * pick the page path and the starting activity.
 */
package com.alreno.photoscannerpdftrial;

public enum ShareDocumentMode {
        MAIN_MENU,
        MAIN_MENU_ONE_IMAGE,
        PAGER,
        SHARE_VIEW
}
