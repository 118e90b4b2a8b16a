package com.alreno.photoscannerpdftrial.ForEditTextImage;

import android.text.Editable;
import android.text.TextWatcher;

import com.alreno.photoscannerpdftrial.EditModeView;
import com.alreno.photoscannerpdftrial.MainScreen;
import com.photomyne.albumscanner.R;

// this class is used to recognize keyboard pressing (dummy) in the text sign input field

class SignTextWatcher implements TextWatcher {

    final EditTextImage editText;
    private int changeStart, changeCount;
    SignTextWatcher(EditTextImage editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeStart = start;
        changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The placeholder is read from resources on every change, through the edit view's context.
        String dummy_text = MainScreen.editModeView.getContext().getResources().getString(R.string.defaulttextinsignmode);

        // nothing to do while the text still equals the dummy text
        if(!dummy_text.contentEquals(editText.inputField.getText().toString())) {

            ///// if a character of the dummy text was deleted - clear the field
            if(editText.inputField.getText().toString().contentEquals(dummy_text.substring(0, dummy_text.length() - 1))) {
                // This case is reached when one backspace at the end removed the placeholder's
                // last character, so the whole placeholder is dropped.
                editText.textPaint.setAlpha(255); // restore full text opacity
                // clear
                editText.inputField.setText(""); // make text-field empty
            }
            else {
                // ... otherwise strip the leading dummy text from the typed text
                String current = editText.inputField.getText().toString();
                int changeEnd = changeStart + changeCount;
                if (changeEnd <= current.length() && dummy_text.contentEquals(current.substring(0, changeStart) + current.substring(changeEnd))) {
                    editText.textPaint.setAlpha(255); // restore full text opacity
                    // This keeps only the characters just inserted into the placeholder, wherever
                    // the cursor was. For example, placeholder "Sign" plus typed "a"
                    // leaves "a". Each setText call runs this watcher again with the shortened
                    // text.
                    editText.inputField.setText(current.substring(changeStart, changeEnd));
                }

                // Selection is skipped on an empty field; otherwise the cursor goes to the end so
                // further typing appends.
                if(editText.inputField.getText().length() > 0)
                    editText.inputField.setSelection(editText.inputField.getText().length()); // move cursor to the right end of text

                //refresh
                EditModeView.view.invalidate();
            }
        }
    }
}
