/*
 * Input modes for the editor: undefined, painting or zooming.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum EditMode {
    NOT_DEFINED,
    PAINT,
    ZOOM
}
