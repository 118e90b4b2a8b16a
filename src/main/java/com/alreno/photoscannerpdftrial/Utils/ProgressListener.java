/*
 * Receives the area-weighted OCR progress from OcrRegionManager.monitorProgress.
 */
package com.alreno.photoscannerpdftrial.Utils;

public interface ProgressListener {
    void onProgress(int persent);
}
