/*
 * Four open/close states; OPENING and CLOSING name the transitions.
 */
package com.alreno.photoscannerpdftrial.Utils;

public enum ScanState{
    CLOSED,
    OPEN,
    CLOSING,
    OPENING
}
