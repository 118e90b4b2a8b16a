/*
 * Callback told how an OCR run ended, normally or interrupted.
 */
package com.alreno.photoscannerpdftrial.Utils;

public interface CompletionListener {
    void onCompleted(CompletionType completionType);
}
