/*
 * Defines the three stages the contour check screen moves through, including a pending close.
 */
package com.alreno.photoscannerpdftrial.ForCheckContour;

enum CheckState{
    START,
    FINISH,
    WAITING_FINISH_AFTER_INTERRUPTION
}
