/*
 * Three axis constants, spelled the same as those in ResizeAxis.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum DragAxisMode {HORIZOZNTAL,VERTICAL,HORIZONTAL_AND_VERTICAL}
