/*
 * Save-dialog button listener that writes the typed text when the edit view's save format is TXT.
 * It creates the view's TextSaver on first use and passes saveTarget with the input's current
 * text; any other format does nothing.
 */
package com.alreno.photoscannerpdftrial;

import android.content.DialogInterface;
import android.widget.EditText;

import com.alreno.photoscannerpdftrial.tasks.TextSaver;

class SaveDialogClickListener implements DialogInterface.OnClickListener {
    final EditOCRTextActivity activity;
    private final EditText textInput;

    SaveDialogClickListener(EditOCRTextActivity activity, EditText textInput) {
        this.activity = activity;
        this.textInput = textInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (MainScreen.editModeView.saveFormat) {
            case SAVE_TXT: {
                if (MainScreen.editModeView.textSaver == null)
                    MainScreen.editModeView.textSaver = new TextSaver();
                MainScreen.editModeView.textSaver.saveText(MainScreen.editModeView.saveTarget,
                        textInput.getText().toString());
                break;
            }
        }
    }
}
