/*
 * Values of the shared state that picks which background task the mode button starts.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

public enum EditorMode {
    PAGER,
    SHARE_VIEW,
    MAIN_MENU
}
