/*
 * A tool mode is one of NOT_DEFINED, PAINT or ZOOM.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum ToolMode {
    NOT_DEFINED,

    PAINT,

    ZOOM;
}
