/*
 * Outcome passed to CompletionListener when an OCR task ends.
 */
package com.alreno.photoscannerpdftrial.Utils;

public enum CompletionType {
    NORMALLY,
    WITH_INTERRUPTION
}
