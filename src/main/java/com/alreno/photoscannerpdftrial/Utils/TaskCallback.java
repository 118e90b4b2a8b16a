/*
 * Single-method callback signalling that some work has finished.
 */
package com.alreno.photoscannerpdftrial.Utils;

public interface TaskCallback {
    void onFinished();
}
