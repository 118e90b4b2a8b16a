/*
 * Keeps the sign editor's text field free of its placeholder string as the user edits. Once real
 * input begins, it sets the text paint fully opaque and redraws the editor view. Only
 * afterTextChanged acts; the other two callbacks are empty.
 */
package com.alreno.photoscannerpdftrial.PhotoEditor;

import android.text.Editable;
import android.text.TextWatcher;

import com.photomyne.albumscanner.R;

class SignTextWatcher implements TextWatcher{

    final TextSignEditor te;

    SignTextWatcher(TextSignEditor te){
        this.te = te;
    }

    public void beforeTextChanged(final CharSequence s, int start, int count, int after){
    }

    public void onTextChanged(final CharSequence s, int start, int before, int count){
    }

    // Removes the placeholder text once the user edits or types over it
    public void afterTextChanged(Editable s){
        String default_string = PhotoEditorView.instance.getContext().getResources().getString(R.string.defaulttextinsignmode);
        String edit_text_string = te.editText.getText().toString();

        // While the field still holds exactly the placeholder, nothing changes.
        if(!default_string.contentEquals(edit_text_string)){

            // Deleting the placeholder's last character, e.g. "Abc" becoming "Ab", clears the
            // field entirely.
            if(edit_text_string.contentEquals(default_string.substring(0, default_string.length()-1))){
                te.textPaint.setAlpha(255);
                // setText re-enters this watcher with "". That pass finds no placeholder, so it
                // only redraws and the recursion stops.
                te.editText.setText("");
            }
            else {
                // Typing beside the placeholder, e.g. "Abcx" or "xAbc", keeps only what was typed:
                // "x".
                if(edit_text_string.contains(default_string)){
                    te.textPaint.setAlpha(255);
                    int placeholderStart = edit_text_string.indexOf(default_string);
                    te.editText.setText(new StringBuilder(edit_text_string).delete(placeholderStart, placeholderStart + default_string.length()));
                }
                // Keeps the cursor at the end of the text, including after the setText above.
                if(te.editText.getText().length() > 0)
                    te.editText.setSelection(te.editText.getText().length());
                PhotoEditorView.instance.invalidate();
            }
        }
    }
}
