/*
 * Keyboard listener for the text-on-image editor: opening the keyboard does nothing, and closing
 * it ends an edit when the editor is in state 3.
 */
package com.alreno.photoscannerpdftrial;

import com.alreno.photoscannerpdftrial.ForEditTextImage.EditTextImage;
import com.alreno.photoscannerpdftrial.ForEditTextImage.SoftKeyboardListener;

class EditTextFinishListener implements SoftKeyboardListener {
    final MainScreen mainScreen;

    EditTextFinishListener(MainScreen mainScreen) {
        this.mainScreen = mainScreen;
    }

    public void onKeyboardOpened(int height) {

    }

    public void onKeyboardClosed() {
        // Resetting state 3 to 0 makes later keyboard closes do nothing until the state is set to
        // 3 again.
        if (EditModeView.editTextView.editTextImage.editState == 3) {
            EditModeView.editTextView.editTextImage.editState = 0;

            // Text that is empty, only whitespace or still the default text is cleared, e.g. "   "
            // is cleared.
            if (EditModeView.editTextView.editTextImage.savedText.length() <= 0 || EditModeView.editTextView.editTextImage.savedText.trim().length() <= 0 || EditModeView.editTextView.editTextImage.savedText.contentEquals(EditTextImage.defaultText)) {
                EditModeView.editTextView.editTextImage.clearText();
            }
            // 0 is View.VISIBLE and 4 is View.INVISIBLE; invalidate then redraws the editor view
            // with the final text.
            if (EditModeView.editTextView.hintView.getVisibility() == 0) {
                EditModeView.editTextView.hintView.setVisibility(4);
            }
            EditModeView.editTextView.invalidate();
        }
    }
}
