/*
 * Chooses the edges resizeFrame moves: left edge, top edge, or one corner.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum ResizeAxis {HORIZOZNTAL,VERTICAL,HORIZONTAL_AND_VERTICAL}
