/*
 * Three axis choices: HORIZOZNTAL, VERTICAL, or HORIZONTAL_AND_VERTICAL together.
 */
package com.alreno.photoscannerpdftrial.ForEditTextImage;

enum Axis {
    HORIZOZNTAL, VERTICAL, HORIZONTAL_AND_VERTICAL
}
