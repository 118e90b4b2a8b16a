/*
 * Chooses which of CropEditor's two crop behaviours is active.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum CropMode { RECT, PERSPECTIVE }
