package com.alreno.photoscannerpdftrial;

import android.view.View;

/**
 * A tap on one of the edit-mode buttons; the edit screen tells them apart.
 */
class EditModeButtonListener implements View.OnClickListener {
    final EditModeView editModeView;
    private final View button;

    EditModeButtonListener(EditModeView editModeView, View button) {
        this.editModeView = editModeView;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        editModeView.onButtonClick(button);
    }
}
