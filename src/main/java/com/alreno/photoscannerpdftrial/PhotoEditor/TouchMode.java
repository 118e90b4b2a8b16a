/*
 * States of the sign editor: idle, moving, scaling, or typing text.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

enum TouchMode{
    NOTHING,
    MOVE,
    SCALE,
    INPUTING
}
