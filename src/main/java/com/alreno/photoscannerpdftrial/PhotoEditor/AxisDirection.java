/*
 * Axis choices: horizontal, vertical, or both at once.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum AxisDirection {
    HORIZOZNTAL,
    VERTICAL,
    HORIZONTAL_AND_VERTICAL
}
