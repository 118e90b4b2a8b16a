/*
 * Stages of the shared preview-processing and burst-capture cycle.
 */
package com.alreno.photoscannerpdftrial.NewApiAlrenoCamera;

enum CaptureState {
    START_CAPTURE_BURST,
    START_PREVIEW_IMAGE_PROCESSING,
    FINISH_PREVIEW_IMAGE_PROCESSING,
}
