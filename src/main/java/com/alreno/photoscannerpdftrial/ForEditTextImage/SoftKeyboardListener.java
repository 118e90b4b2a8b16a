package com.alreno.photoscannerpdftrial.ForEditTextImage;

/**
 * Callbacks for keyboard changes; opened also receives the hidden height in pixels.
 */
public interface SoftKeyboardListener {
    void onKeyboardClosed();

    void onKeyboardOpened(int height);
}
