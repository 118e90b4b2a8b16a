/*
 * Reacts to the soft keyboard closing while the text editor is in INPUTING mode. It returns the
 * editor to NOTHING, restores the default layout when the typed text is empty, blank or the
 * default text, hides the EditText and redraws the editor view.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.view.View;

import com.alreno.photoscannerpdftrial.ForEditTextImage.SoftKeyboardListener;

class KeyboardCloseListener implements SoftKeyboardListener {
    final TextSignEditor owner;

    KeyboardCloseListener(TextSignEditor editor) {
        this.owner = editor;
    }

    @Override
    public void onKeyboardOpened(int keyboardHeight) { }

    @Override
    public void onKeyboardClosed() {
        if (owner.mode == TouchMode.INPUTING) {
            owner.mode = TouchMode.NOTHING;

            if (owner.text.length() <= 0 || owner.text.trim().length() <= 0 || owner.text.contentEquals(owner.defaultText))
                owner.resetLayout();
            if (owner.editText.getVisibility() == View.VISIBLE)
                owner.editText.setVisibility(View.INVISIBLE);
            PhotoEditorView.instance.invalidate();
        }
    }
}
