/*
 * Callback a tool handler invokes when its apply step ends, with an integer result.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

public interface ApplyListener {
    void onApplyFinished(int result);
}
